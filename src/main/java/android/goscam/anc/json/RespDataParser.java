/*
 * Base for response parsers. It turns raw server text into a JSONObject, fills the shared header
 * (event type, data type, handle, status, user param), then passes the object to the subclass's
 * parse(JSONObject). Field reads go through checkParseField, which maps a type tag to a typed
 * getter and returns null instead of throwing. toJsonString writes the header back out and lets
 * subclasses append their own fields through buildExtraJsonStr.
 */
package android.goscam.anc.json;

import android.goscam.dbg.dbg;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析器类，负责http请求回应数据的解析 
 */
public abstract class RespDataParser implements IJsonParser{
	/** 布尔值类型字段 */
	protected static final byte TYPE_BOOL = 0;
	/** 双精度浮点类型字段 */
	protected static final byte TYPE_DOUBLE = 1;
	/** 整数类型字段 */
	protected static final byte TYPE_INT = 2;
	/** json数组类型字段 */
	protected static final byte TYPE_JARR = 3;
	/** json对象类型字段 */
	protected static final byte TYPE_JOBJ = 4;
	/** 长整型类型字段 */
	protected static final byte TYPE_LONG = 5;
	/** 字符串类型字段 */
	protected static final byte TYPE_STR = 6;
	
	protected static final String ERR_NO_SUCH_FIELD = "json obj doesn't hava field called " + "%s";
	protected static final String ERR_PARSE_FAILED = "parse failed " + "%s";
	protected static final String ERR_PARSE_ERROR = "parse failed " + "%s" + " to type " + "%d";
	protected static final String ERR_INVALID_JOBJ = "json string can't be parsed to json object...";
	
	protected int mEventType;
	protected int mDataType;
	protected int mHandle;
	protected int mStatus;
	private int mUserParam;
	
	/**
	 * Calls the overridable parse during construction, so a subclass's parse(JSONObject) runs
	 * before that subclass's constructor body and field initializers.
	 */
	public RespDataParser(String respJsonStr) {
		parse(respJsonStr);
	}
	
	public int getEventType() {
		return mEventType;
	}
	public RespDataParser setEventType(int eventType) {
		mEventType = eventType;
		return this;
	}
	
	public int getDataType() {
		return mDataType;
	}
	public RespDataParser setDataType(int dataType) {
		mDataType = dataType;
		return this;
	}
	
	public int getHandle() {
		return mHandle;
	}
	public RespDataParser setHandle(int handle) {
		mHandle = handle;
		return this;
	}
	
	public int getStatus() {
		return mStatus;
	}
	public RespDataParser setStatus(int status) {
		mStatus = status;
		return this;
	}
	
	@Override
	public void parse(String respJsonStr) {
		// Empty input returns early: the header fields stay 0 and the subclass never receives an
		// object.
		if(TextUtils.isEmpty(respJsonStr)) {
			dbg.e("json string from http server is empty!!!");
			return;
		}
		if(respJsonStr.startsWith("\uFEFF")) {
			dbg.e("json string from http server contains BOM(json file edited in Windows OS?)!!!");
			respJsonStr = respJsonStr.substring(1);
		}
		try {
			// Decoding runs before JSON parsing, so percent-escapes become characters and a
			// literal '+' becomes a space.
			respJsonStr = URLDecoder.decode(respJsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			dbg.e("UnsupportedEncodingException", e);
			e.printStackTrace();
		}
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(respJsonStr);
		} catch (JSONException e) {
			dbg.e("json string cannot be parsed to json object!!!", e);
			e.printStackTrace();
		} catch (Throwable t) {
			dbg.e(ERR_INVALID_JOBJ);
			jsonObj = new JSONObject();
			parse(jsonObj);
			return;
		}
		// Reached after a JSONException. The subclass still gets an empty object, so it never sees
		// null.
		if(jsonObj == null) {
			dbg.e(ERR_INVALID_JOBJ);
			jsonObj = new JSONObject();
			parse(jsonObj);
			return;
		}
		// A missing or non-integer header field returns null and is read as 0 here, before the
		// subclass parse runs.
		mEventType = intOrZero(checkParseField(jsonObj, "eventType", TYPE_INT));
		mDataType = intOrZero(checkParseField(jsonObj, "dataType", TYPE_INT));
		mHandle = intOrZero(checkParseField(jsonObj, "handle", TYPE_INT));
		mStatus = intOrZero(checkParseField(jsonObj, "status", TYPE_INT));
		mUserParam = intOrZero(checkParseField(jsonObj, "userparam", TYPE_INT));
		parse(jsonObj);
	}

	/**
	 * Anything that is not an Integer, including null, maps to 0.
	 */
	protected static int intOrZero(Object value) {
		return value instanceof Integer ? (Integer) value : 0;
	}
	/**
	 * Returns null for a missing key, for a value that can't be converted, or for a null jsonObj
	 * (the resulting exception is caught). Android's getInt coerces, so "5" yields 5 and 5.9
	 * yields 5. An unknown tag returns the raw value.
	 */
	protected Object checkParseField(JSONObject jsonObj, String field, byte type) {
		try {
			if(!jsonObj.has(field)) {
				dbg.e(String.format(ERR_NO_SUCH_FIELD, field));
				return null;
			}
			switch (type) {
			case TYPE_BOOL:
				return jsonObj.getBoolean(field);
			case TYPE_DOUBLE:
				return jsonObj.getDouble(field);
			case TYPE_INT:
				return jsonObj.getInt(field);
			case TYPE_JARR:
				return jsonObj.getJSONArray(field);
			case TYPE_JOBJ:
				return jsonObj.getJSONObject(field);
			case TYPE_LONG:
				return jsonObj.getLong(field);
			case TYPE_STR:
				return jsonObj.getString(field);
				
			default:
				dbg.e("unfound str for: " + field);
				return jsonObj.get(field);
			}
			
		} catch (JSONException e) {
			dbg.e(String.format(ERR_PARSE_ERROR, field, type));
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			dbg.e(String.format(ERR_PARSE_ERROR, field, type));
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Header numbers are written as quoted strings, e.g. "eventType":"9999008". The userparam
	 * entry ends with a comma, and any extra fields are appended right after it, before the
	 * closing brace.
	 */
	public String toJsonString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		
		sb.append("\"eventType\"");
		sb.append(":\"");
		sb.append(mEventType);
		sb.append("\",");
	
		sb.append("\"dataType\"");
		sb.append(":\"");
		sb.append(mDataType);
		sb.append("\",");
	
		sb.append("\"handle\"");
		sb.append(":\"");
		sb.append(mHandle);
		sb.append("\",");
	
		sb.append("\"status\"");
		sb.append(":\"");
		sb.append(mStatus);
		sb.append("\",");
		
		sb.append("\"userparam\"");
		sb.append(":\"");
		sb.append(mUserParam);
		sb.append("\",");
		
		buildExtraJsonStr(sb);
	
		sb.append("}");
		return sb.toString();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("resp-json: ").append(toJsonString());
		return sb.toString();
	}
	
	/**
	 * 创建额外的json字符串
	 */
	protected StringBuilder buildExtraJsonStr(StringBuilder sb) {
		return sb;
	}

	public int getUserParam() {
	    return mUserParam;
	}

	public RespDataParser setUserParam(int userParam) {
	    mUserParam = userParam;
	    return this;
	}
	
}
