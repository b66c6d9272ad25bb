/*
 * Wraps one server response. The base class decodes the text and reads the shared header, then
 * passes the whole object here, where it is kept for the parseXxx readers. The private
 * constructors and genForgetPassVerifiErrResp build a local response as JSON text and parse it
 * back like a server reply.
 */
package android.goscam.anc.json;

import android.goscam.anc.AncApi;
import android.goscam.anc.bin.AncDevice;
import android.goscam.dbg.dbg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonRespParser extends RespDataParser {
	/**
	 * Set from inside the superclass constructor. It has no initializer, so the value survives
	 * once this class's own construction continues. It stays null if the text was empty.
	 */
	private JSONObject mJSONObject;
	
	private CommonRespParser(int eventType, int dataType, int handle, int status, int userParam) {
		this(eventType, dataType, handle, status, userParam, null, null);
	}
	
	private CommonRespParser(int eventType, int dataType, int handle, int status, int userParam, String evtname, String desc) {
		this(genResp(eventType, dataType, handle, status, userParam, evtname, desc));
	}
	
	public CommonRespParser(String respJsonStr) {
		super(respJsonStr);
	}

	@Override
	public void parse(JSONObject obj) {
		mJSONObject = obj;
	}
	
	@Override
	protected StringBuilder buildExtraJsonStr(StringBuilder sb) {
	    return super.buildExtraJsonStr(sb);
	}

	/**
	 * Returns {userid, code}. Either entry is null when its key is missing or can't be read as a
	 * string.
	 */
	public Object[] parseCreateAccountPrepare() {
		String userId = (String) checkParseField(mJSONObject, "userid", TYPE_STR);
		String verifyCode = (String) checkParseField(mJSONObject, "code", TYPE_STR);
		return new Object[]{userId, verifyCode};
	}

	/**
	 * Returns null for a missing or empty list. An entry that is not an object leaves a null slot
	 * at its index, and absent numeric fields become 0.
	 */
	public AncDevice[] parseDeviceList() {
		JSONArray jsonArray = (JSONArray) checkParseField(mJSONObject, "iRouterList", TYPE_JARR);
		if(jsonArray == null || jsonArray.length() == 0) {
			return null;
		}
		int len = jsonArray.length();
		AncDevice[] arr = new AncDevice[len];
		for(int i=0; i<len; i++) {
			try {
				JSONObject o = jsonArray.getJSONObject(i);
				String devIp = (String) checkParseField(o, "p2pIp", TYPE_STR);
				String devCode = (String) checkParseField(o, "devId", TYPE_STR);
				String devName = (String) checkParseField(o, "devName", TYPE_STR);
				String usrName = (String) checkParseField(o, "devUsr", TYPE_STR);
				String password = (String) checkParseField(o, "devPasswd", TYPE_STR);
				int rights = intOrZero(checkParseField(o, "service", TYPE_INT));
				int online = intOrZero(checkParseField(o, "enable", TYPE_INT));
				int servType = intOrZero(checkParseField(o, "rights", TYPE_INT));
				AncDevice dev = new AncDevice(devIp, devCode, devName, usrName, password, rights, online, servType);
				arr[i] = dev;
			} catch (JSONException e) {
				dbg.e(e);
				e.printStackTrace();
			}
		}
		return arr;
	}

	/**
	 * Android's JSONObject.put drops a key whose value is null, so the short constructor produces
	 * text without evtname and desc.
	 */
	private static final String genResp(int eventType, int dataType, int handle, int status, int userParam,
			String evtname, String desc) {
		JSONObject o = new JSONObject();
		try {
			o.put("eventType", eventType);
			o.put("dataType", dataType);
			o.put("handle", handle);
			o.put("status", status);
			o.put("userparam", userParam);
			o.put("evtname", evtname);
			o.put("desc", desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}
	
	public static final CommonRespParser genForgetPassVerifiErrResp() {
		return new CommonRespParser(9999008, -271, -271, 0, AncApi.EAncApi.ForgetPasswd.CODE);
	}

}
