/*
 * Runs account operations for the app. Registration, SMS verify-code requests, login, captcha
 * fetch and password reset go out as JSON POSTs through RestClient; password change, profile
 * update, profile query and feedback go out as frames through CommandEngine. For each REST call
 * the public method checks its input with Utils and stores the caller's callback in that
 * operation's field. It then posts a JSON body, and a fresh JsonHttpResponseHandler turns every
 * outcome into a Message for the shared messageHandler. That handler reads the reply's "status"
 * field and calls onSuccess, onError or onErrorDetail with this class's own error codes. A
 * callback field holds only the latest caller, so when a second request of one kind starts before
 * the first reply arrives, both replies go to the second callback.
 */
package app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.captcha.CaptchaResult;
import app.frame.legacy.LegacyResetFrame;
import app.frame.text.SimpleTextFrame;
import app.frame.text.TripleTextFrame;
import app.frame.text.TwoTextFrame;

import app.gateway.CommandEngine;
import app.gateway.ReplyResult;
import app.gateway.UserInfo;

import app.rest.RestClient;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obvetec.scsdk.util.AppLog;
import com.obvetec.scsdk.util.Utils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, created by getInstance. The REST operations keep their callbacks in fields
 * that are read later on the handler thread, while the CommandEngine operations keep no state
 * here.
 */
public class UserManager
{

	/**
	 * Set by register once its checks pass, and read by the two register cases of messageHandler.
	 * It is not cleared after a reply, so it keeps pointing at the last register caller.
	 */
	private ResultCallback<String> registerCallback = null;

	private ResultCallback<String> changePasswordCallback = null;

	private ResultCallback<String> updateUserInfoCallback = null;

	/**
	 * Set by login after validation. The MSG_LOGIN_SUCCESS and MSG_LOGIN_FAIL cases report through
	 * it, with the token string as the success value.
	 */
	private ResultCallback<String> loginCallback = null;

	/**
	 * Set by resetPassword after the email check, and read by the two reset-password cases of
	 * messageHandler.
	 */
	private ResultCallback<String> resetPasswordCallback = null;

	/**
	 * Read by the two register-and-login cases of messageHandler, which check it for null before
	 * using it.
	 */
	private ResultCallback<String> registerAndLoginCallback = null;

	/**
	 * Set by getSmsVerifyCode. It is read by the MSG_APPLY_REGISTER_CODE cases, which report the
	 * server's message text on success.
	 */
	private ResultCallback<String> smsVerifyCodeCallback = null;

	/**
	 * Set by getCaptcha. On success it receives a CaptchaResult built from the reply's message,
	 * token and image.
	 */
	private ResultCallback<CaptchaResult> captchaCallback = null;


	/**
	 * Created lazily on the first getInstance call. The Context passed to that first call is the
	 * one every later request uses.
	 */
	private static UserManager instance = null;

	/**
	 * Passed to Utils.getAndroidId, RestClient and CommandEngine by the request methods.
	 */
	private Context context;

	private static final String TAG = "UserManager";

	/**
	 * Each REST operation has a SUCCESS code and a FAIL code. SUCCESS carries the reply's
	 * JSONObject in msg.obj. FAIL is sent as an empty message for any other reply shape or
	 * transport failure. The values only need to be distinct within the switch in messageHandler.
	 */
	private static final int MSG_REGISTER_RESULT_SUCCESS = 1;
	private static final int MSG_REGISTER_RESULT_FAIL = 2;


	private static final int MSG_LOGIN_SUCCESS = 7;
	private static final int MSG_LOGIN_FAIL = 8;

	private static final int MSG_RESET_PASSWORD_SUCCESS = 9;
	private static final int MSG_RESET_PASSWORD_FAIL = 10;

	private static final int MSG_APPLY_REGISTER_CODE_SUCCESS = 11;
	private static final int MSG_APPLY_REGISTER_CODE_FAIL = 12;

	private static final int MSG_REGISTER_AND_LOGIN_SUCCESS = 13;
	private static final int MSG_REGISTER_AND_LOGIN_FAIL = 14;

	private static final int MSG_GET_CATPCHA_SUCCESS = 15;
	private static final int MSG_GET_CAPTCHA_FAIL = 16;

	private UserManager(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns the shared manager. After the first call, the context argument is ignored.
	 */
	public static UserManager getInstance(Context context){
		if (instance == null)
			instance = new UserManager(context);
		return instance;
	}


	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs it. That is the
	 * thread making the first getInstance call, and every callback in the switch below runs on
	 * that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){

			AppLog.logDebug(TAG, "handleMessage msg.what=" + msg.what);

			// A SUCCESS case means only that the HTTP layer delivered a JSON object. The object's
			// status field decides whether the caller gets onSuccess or an error code.
			switch (msg.what){
				case MSG_REGISTER_RESULT_SUCCESS:
				{
					try {
						// msg.obj is the object attached by registerResponseHandler. If getInt
						// finds no status key, it throws, and the catch below reports code 30.
						JSONObject obj = (JSONObject) msg.obj;
						int mParseResult = obj.getInt("status");
						AppLog.logDebug(TAG, "handleMessage MSG_REGISTER_RESULT_SUCCESS mParseResult=" + mParseResult);


						// unmapped status values are passed on as the error code
						int errorCode = mParseResult;
						String errorMsg = "";

						// Status 0 returns straight after onSuccess, so the shared onError call at
						// the end of this block is never reached for a success.
						if (mParseResult == 0)
						{
							if (registerCallback != null)
								registerCallback.onSuccess("Success");
                            return;
						}
						else if (mParseResult == 2){
							errorCode = 99;
						}
						else if (mParseResult == 8){
							// Status 8 names the rejected field. For example, field "password"
							// becomes code 3, "mobile" becomes 1, and any unlisted name becomes
							// 99. A reply without a field key ends in the catch with code 30.
							String field = obj.getString("field");

							if (field.equals("email"))
								errorCode = 4;
							else if (field.equals("mobile"))
								errorCode = 1;
							else if (field.equals("password"))
								errorCode = 3;
							else
								errorCode = 99;//general error

						}
						else if (mParseResult == 20){
							//"captchaRequired" ,  send again with captcha
                            // 把captchaToken和captchaImage传上去

                            Map<String, Object> map = new HashMap<>();
                            // Both captcha strings go into the map passed to onErrorDetail, so the
                            // caller gets the token and image needed to retry with an answer. If
                            // either key is missing, getString throws and the reply becomes code
                            // 30.
                            if (obj != null) {
                                map.put("captchaToken",obj.getString("captchaToken"));
                                map.put("captchaImage",obj.getString("captchaImage"));
                            }

                            // Code 27 with the map is the one register outcome reported through
                            // onErrorDetail. The return keeps the plain onError below from also
                            // firing.
                            if (registerCallback != null)
                                registerCallback.onErrorDetail(27, "CaptchaRequired", map);
                            return;
						}
						else if (mParseResult == 21){
							//"captchaWrong"
							errorCode = 26;
						}
						else if (mParseResult == 22){
							errorCode = 28;
						}
						else if (mParseResult == 14){
							//UVC Wrong
							errorCode = 21;
						}
						else if (mParseResult == 6)
							errorCode = 5;

						// Every other status ends here with one onError. For example, status 6
						// reports 5, status 21 reports 26, and an unmapped status such as 17 is
						// reported as 17.
						if (registerCallback != null)
							registerCallback.onError(errorCode, "RegisterFail：" + errorMsg);
					}
					catch (org.json.JSONException e){
						// A missing or mistyped key anywhere above lands here as code 30. That
						// keeps it apart from code 20, which is used when no JSON object arrived
						// at all.
						AppLog.logDebug(TAG, "handleMessage MSG_REGISTER_RESULT_SUCCESS JSONException=" + e.getLocalizedMessage());
						e.printStackTrace();

						if (registerCallback != null)
							registerCallback.onError(30, "parseError");
						return;
					}
				}
				break;
				// Reached for every non-object reply and every failure overload in
				// registerResponseHandler. The message has no obj, so only the fixed code 20 can
				// be reported.
				case MSG_REGISTER_RESULT_FAIL:
				{
					AppLog.logDebug(TAG, "handleMessage MSG_REGISTER_RESULT_FAIL");
					if (registerCallback != null)
						registerCallback.onError(20, "translationOrParseError");
					return;
				}
				case MSG_LOGIN_SUCCESS:
				{
					try {

						JSONObject obj = (JSONObject) msg.obj;

						// A reply without a status key throws here and is reported as code 30 by
						// the catch below.
						int mParseResult = obj.getInt("status");
						AppLog.logDebug(TAG, "handleMessage MSG_LOGIN_SUCCESS mParseResult=" + mParseResult);
						// Status mapping, traced: 4 and 12 both give code 9, 8 gives 1, 9 gives
						// 10, 10 gives 16, 21 gives 26, and 20 gives 27 with the captcha map.
						if (mParseResult == 0)    //Login success
						{
							// The token from the reply is the success value. A status-0 reply with
							// no token key reaches the caller as code 30 instead.
							String token = obj.getString("token");

							if (loginCallback != null)
								loginCallback.onSuccess(token);

						}
//						account not exist或者密码错
						else if (mParseResult == 4)
							loginCallback.onError(9, "UserNotExistOrPasswordWrong");
//						手机号格式错或邮箱格式错
						else if (mParseResult == 8)
							loginCallback.onError(1, "PhoneNumberOrEmailFormatError");
//						账户未激活
						else if (mParseResult == 9)
							loginCallback.onError(10, "UserNotActivated");
						else if (mParseResult == 10)
							loginCallback.onError(16, "UserCannotLogin");
						else if (mParseResult == 12)
							loginCallback.onError(9, "mobile or password is wrong");

						else if (mParseResult == 20){
							//"captchaRequired" ,  send again with captcha
							Map<String, Object> map = new HashMap<>();
							// Same captcha hand-off as in register. The map carries captchaToken
							// and captchaImage for a retry of login.
							if (obj != null) {
								map.put("captchaToken",obj.getString("captchaToken"));
								map.put("captchaImage",obj.getString("captchaImage"));
							}

							if (loginCallback != null)
								loginCallback.onErrorDetail(27, "captchaRequired", map);
							return;
						}
						else if (mParseResult == 21){
							//"captchaWrong"
							loginCallback.onError(26, "captcha is wrong");
						}
						else
						{
							// The fallback keeps the server status in the text. For example,
							// status 7 gives code 99 with "LoginFail，mParseResult=7".
							String errorMsg ="LoginFail，mParseResult=" + mParseResult;
							loginCallback.onError(99, errorMsg);

						}
					}
					catch (org.json.JSONException e){
						// Any JSONException from the status, token or captcha reads is reported as
						// code 30, matching the register case.
						AppLog.logDebug(TAG, "handleMessage MSG_LOGIN_SUCCESS JSONException=" + e.getLocalizedMessage());
						e.printStackTrace();

						if (loginCallback != null)
							loginCallback.onError(30, "ParseError");
						return;
					}

				}
				break;
				// Sent for every response shape except a JSON object, and for every transport
				// failure, by loginResponseHandler.
				case MSG_LOGIN_FAIL:
				{
					AppLog.logDebug(TAG, "handleMessage MSG_LOGIN_FAIL");
					if (loginCallback != null)
						loginCallback.onError(20, "translationOrParseError");
					return;
				}
				// Handles replies to getSmsVerifyCode. The message names reuse the register-code
				// constants.
				case MSG_APPLY_REGISTER_CODE_SUCCESS:
				{
					try {
						JSONObject obj = (JSONObject) msg.obj;
						// errorCode and errorMsg are filled only by branches that fall through to
						// the shared onError at the end. The other branches report and return on
						// their own.
						int errorCode = -1;
                        String errorMsg = "";
						String field = "";

						int mParseResult = obj.getInt("status");
						AppLog.logDebug(TAG, "handleMessage MSG_APPLY_REGISTER_CODE_SUCCESS mParseResult=" + mParseResult);

						// Checked once, up front, so the branches below call smsVerifyCodeCallback
						// without their own null checks.
						if (smsVerifyCodeCallback == null)
						{
							AppLog.logDebug(TAG, "MSG_APPLY_REGISTER_CODE_SUCCESS but mApplyRegisterCodeCallback is null");
							return;
						}
						if (mParseResult == 0)
						{
							// On success, the server's message text becomes the success value
							// instead of a fixed string.
							errorMsg = obj.getString("message");
							smsVerifyCodeCallback.onSuccess(errorMsg);
							return;
						}
						else if (mParseResult == 8){
							field = obj.getString("field");

							// Only a status-8 error on the mobile field gets code 1. Any other
							// field name falls through with code 99 and a message that includes
							// the status.
							if (field != null && field.equalsIgnoreCase("mobile"))
							{
								smsVerifyCodeCallback.onError(1, "phonenumber format error");
								return;
							}

							errorMsg = "applyRegister fail mParseResult=" + mParseResult;
							errorCode = 99;
						}
						else if (mParseResult == 6)
						{
							//mobile alreay exists
							smsVerifyCodeCallback.onError(5, "mobile alreay exists");
							return;
						}

						else if (mParseResult == 21){
							//"captchaWrong"
							errorMsg = obj.getString("message");
							// For status 21 the server's own message is passed on as the error
							// text, with code 26.
							smsVerifyCodeCallback.onError(26, errorMsg);
							return;
						}
						else if (mParseResult == 20) {
							//"captchaRequired" ,  send again with captcha
							Map<String, Object> map = new HashMap<>();
							if (obj != null) {
								map.put("captchaToken",obj.getString("captchaToken"));
								map.put("captchaImage",obj.getString("captchaImage"));
							}
							if (smsVerifyCodeCallback != null)
								smsVerifyCodeCallback.onErrorDetail(27, "captchaRequired", map);
							return;
						}

						else
						{
							// Statuses without their own branch use the server's message with code
							// 99. If the message key is missing, the reply becomes code 30 through
							// the catch.
							errorMsg = obj.getString("message");
							errorCode = 99;
						}
						smsVerifyCodeCallback.onError(errorCode, errorMsg);

					}
					catch (org.json.JSONException e){
						e.printStackTrace();
						smsVerifyCodeCallback.onError(30, "parseError");
					}
				}
				break;
				case MSG_APPLY_REGISTER_CODE_FAIL:
				{
					AppLog.logDebug(TAG, "handleMessage MSG_APPLY_REGISTER_CODE_FAIL");

					if (smsVerifyCodeCallback != null)
						smsVerifyCodeCallback.onError(20, "translationOrParseError");
					return;
				}
				// Handles replies to resetPassword.
				case MSG_RESET_PASSWORD_SUCCESS:
				{
					try {
						JSONObject obj = (JSONObject) msg.obj;
						int mParseResult = obj.getInt("status");
						AppLog.logDebug(TAG, "handleMessage MSG_LOGIN_SUCCESS mParseResult=" + mParseResult);

						// Status 0 gives onSuccess, 4 gives code 13, and anything else gives 99
						// with the status in the text. Every path, the catch included, returns, so
						// control never falls into the next case label.
						if (mParseResult == 0)
						{
							if (resetPasswordCallback != null)
								resetPasswordCallback.onSuccess("ResetSuccess");
							return;
						}
						else if (mParseResult == 4)
						{
							resetPasswordCallback.onError(13, "EmailIsNotFound");
							return;
						}
						else
						{
							resetPasswordCallback.onError(99, "ResetPasswordError，mParseResult=" + mParseResult);
							return;
						}

					}
					catch (org.json.JSONException e){
						AppLog.logDebug(TAG, "handleMessage MSG_RESET_PASSWORD_SUCCESS JSONException=" + e.getLocalizedMessage());
						e.printStackTrace();

						if (resetPasswordCallback != null)
							resetPasswordCallback.onError(30, "ParseError");
						return;
					}

				}
				// Reached for non-object replies and transport failures from
				// resetPasswordResponseHandler, and reported as code 20.
				case MSG_RESET_PASSWORD_FAIL:
				{
					AppLog.logDebug(TAG, "handleMessage MSG_RESET_PASSWORD_FAIL");

					if (resetPasswordCallback != null)
						resetPasswordCallback.onError(20, "translationOrParseError");
					return;
				}

				// Handles replies to getCaptcha, whose success value is a CaptchaResult rather
				// than a string.
				case MSG_GET_CATPCHA_SUCCESS:
				{
					try {
						JSONObject obj = (JSONObject) msg.obj;
						int errorCode = -1;
						String errorMsg = "";
						String field = "";

						int mParseResult = obj.getInt("status");
						AppLog.logDebug(TAG, "handleMessage MSG_GET_CATPCHA_SUCCESS mParseResult=" + mParseResult);

						if (captchaCallback == null)
						{
							AppLog.logDebug(TAG, "MSG_GET_CATPCHA_SUCCESS but mGetCaptchaCallback is null");
							return;
						}
						// On status 0 the message, captchaToken and captchaImage strings are
						// copied into a new CaptchaResult. These are the same two captcha keys
						// that status-20 replies put into onErrorDetail maps.
						if (mParseResult == 0)
						{
							CaptchaResult captchaResult = new CaptchaResult();
							captchaResult.setMessage(obj.getString("message"));
							captchaResult.setCaptchaToken(obj.getString("captchaToken"));
							captchaResult.setCaptchaImage(obj.getString("captchaImage"));
							captchaCallback.onSuccess(captchaResult);
							return;
						}


						else
						{
							// Any non-zero status reports code 99 with the server's message, so
							// this operation has no per-status codes.
							errorMsg = obj.getString("message");
							errorCode = 99;
						}
						captchaCallback.onError(errorCode, errorMsg);

					}
					catch (org.json.JSONException e){
						e.printStackTrace();
						captchaCallback.onError(30, "parseError");
					}
				}
				break;

				case MSG_GET_CAPTCHA_FAIL:
				{
					AppLog.logDebug(TAG, "handleMessage MSG_GET_CAPTCHA_FAIL ");
					if (captchaCallback != null)
						captchaCallback.onError(20, "translationOrParseError");
					return;
				}


				// Handles the register-and-login replies. On status 0 the token is the success
				// value, as in login.
				case MSG_REGISTER_AND_LOGIN_SUCCESS:
				{
					try {
						JSONObject obj = (JSONObject) msg.obj;
						int mParseResult = obj.getInt("status");
						AppLog.logDebug(TAG, "handleMessage MSG_REGISTER_AND_LOGIN_SUCCESS mParseResult=" + mParseResult);

						if (registerAndLoginCallback == null)
						{
							AppLog.logDebug(TAG, "MSG_REGISTER_AND_LOGIN_SUCCESS but mRegisterAndLoginCallback is null");
							return;
						}
						if (mParseResult == 0)
						{
							String token = obj.getString("token");
							registerAndLoginCallback.onSuccess(token);
							return;
						}
						else if (mParseResult == 6)
						{
							registerAndLoginCallback.onError(5, "mobileDuplication");
							return;
						}
						else if (mParseResult == 8)
						{
							// Field names are compared without regard to case. Traced: "Mobile"
							// gives 1, "clientId" gives 18, an empty name gives 17, and any other
							// name gives 99 with that name in the text.
							String field = obj.getString("field");
							if (field.equalsIgnoreCase("mobile"))
							{
								registerAndLoginCallback.onError(1, "mobile format wrong");
								return;
							}
							else if (field.equalsIgnoreCase("clientId"))
							{
								registerAndLoginCallback.onError(18, "clientId format wrong");
								return;
							}
							else if (field.equalsIgnoreCase(""))
							{
								registerAndLoginCallback.onError(17, "uvc format wrong");
								return;
							}
							else registerAndLoginCallback.onError(99, "registerAndLoginFail with format wrong field=" + field);
						}
						else if (mParseResult == 13)
						{
							// Status 13 gives code 19, and status 14 below gives code 21, the same
							// code register uses for its status 14.
							registerAndLoginCallback.onError(19, "mobile or uvc is wrong");
							return;
						}
						else if (mParseResult == 14)
						{
							//Account verification code error
							registerAndLoginCallback.onError(21, "uvc is wrong");
							return;
						}
						else
						{
							registerAndLoginCallback.onError(99, "registerAndLoginFail mParseResult=" + mParseResult);

						}
					}
					catch (org.json.JSONException e){
						// Unlike the other catches, this one logs through logErrorWithThrowable
						// before reporting code 30.
						AppLog.logErrorWithThrowable(TAG, "MSG_REGISTER_AND_LOGIN_SUCCESS with JSONException:", e);
						e.printStackTrace();
						registerAndLoginCallback.onError(30, "parseError");
						return;
					}
				}
				break;
				// Fixed code 20 for non-object replies and transport failures, sent only when a
				// callback is set.
				case MSG_REGISTER_AND_LOGIN_FAIL:
				{
					AppLog.logDebug(TAG, "handleMessage MSG_REGISTER_AND_LOGIN_FAIL");

					if (registerAndLoginCallback != null)
						registerAndLoginCallback.onError(20, "translationOrParseError");
					return;
				}
			}

		}
	};

	/**
	 * Checks run in order and stop at the first failure: mobile number, password strength,
	 * verification code, then captcha format. Each failure is reported synchronously through
	 * callback, before any request is posted and before registerCallback changes.
	 */
	public void register(String mobieNumber,
						 String password,
						 String UVC,
                         String captchaToken,
                         String captchaAnswer,
						 ResultCallback<String> callback){
		AppLog.logDebug(TAG, "register mobile=" + mobieNumber + ", captchaAnswer="+captchaAnswer);

		// Without a callback no result could be reported, so the call only logs and returns.
		if (callback == null)
		{
			AppLog.logError(TAG, "register with no callback");
			return;
		}

		if (!Utils.isMobileNumber(mobieNumber))
		{
			callback.onError(1, "phoneNumberFormatError");
			return;
		}

		if (!Utils.isStrongPassword(password))
		{
			callback.onError(29, "passwordFormatError");
			return;

		}

		if (!Utils.isVerificationCode(UVC))
		{
			callback.onError(17, "uvcFormatError");
			return;

		}

        // The captcha answer is checked only when both token and answer are non-empty. A first
        // attempt with no captcha skips this check, and so does a token of "t" with an empty
        // answer.
        if (!TextUtils.isEmpty(captchaToken)  && !TextUtils.isEmpty(captchaAnswer) && !Utils.isCaptchaValid(captchaAnswer))
        {
            callback.onError(25, "captchaFormatError");
            return;
        }

		AppLog.logDebug(TAG, "register with mobile=" + mobieNumber);

		// Stored only after all checks pass, so a rejected call leaves the callback of an earlier
		// pending register in place.
		registerCallback = callback;

		try {
			JSONObject registerJsonObject = new JSONObject();
			// The device id from Utils.getAndroidId goes in as clientId. getSmsVerifyCode, login
			// and getCaptcha send the same key.
			registerJsonObject.put("clientId", Utils.getAndroidId(context));
			registerJsonObject.put("mobile", mobieNumber);
			registerJsonObject.put("password", password);
			registerJsonObject.put("verifyCode", UVC);

            // These are null checks, unlike the emptiness test above, so an empty token or answer
            // string is still sent as a key.
            if (captchaToken != null) {
                registerJsonObject.put("captchaToken", captchaToken);
            }
            if (captchaAnswer != null) {
                registerJsonObject.put("captchaAnswer", captchaAnswer);
            }




			// The body is the JSON text encoded as UTF-8 and posted with content type
			// application/json to the "register" path.
			StringEntity entity = new StringEntity(registerJsonObject.toString(), "utf-8");

			// initSsl runs before every post in this class, so each request sets it up first.
			RestClient.initSsl(context);

			RestClient.post(context, "register", entity, "application/json", registerResponseHandler());

		} catch (org.json.JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh handler for each request. Only the JSONObject success overload forwards data.
	 * JSONArray and plain-string successes, and all three failure overloads, become
	 * MSG_REGISTER_RESULT_FAIL, so the body of an HTTP error reply is never parsed.
	 */
	private JsonHttpResponseHandler registerResponseHandler(){
		return new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {

				AppLog.logDebug(TAG, "registerHandler onSuccess(int statusCode, Header[] headers, JSONObject response) MSG_REGISTER_RESULT_SUCCESS");

				// obtainMessage takes a Message already targeted at messageHandler. sendToTarget
				// queues it, so handleMessage runs on the handler's Looper thread rather than
				// inside this HTTP callback.
				Message msg = messageHandler.obtainMessage(MSG_REGISTER_RESULT_SUCCESS);
				msg.obj = response;

				msg.sendToTarget();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray errorResponse) {
				AppLog.logWarn(TAG, "registerHandler onSuccess(int, Header[], JSONArray) MSG_REGISTER_RESULT_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_REGISTER_RESULT_FAIL);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable e, JSONObject errorResponse) {
				AppLog.logDebug(TAG, "registerHandler onFailure(int, Header[], Throwable, JSONObject) MSG_REGISTER_RESULT_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_REGISTER_RESULT_FAIL);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	Throwable e, JSONArray errorResponse) {
				AppLog.logDebug(TAG, "registerHandler onFailure(int, Header[], Throwable, JSONArray) MSG_REGISTER_RESULT_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_REGISTER_RESULT_FAIL);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,  String errorResponse, Throwable e) {
				AppLog.logDebug(TAG, "registerHandler onFailure(int, Header[], String, Throwable) MSG_REGISTER_RESULT_FAIL!!");

				messageHandler.sendEmptyMessage(MSG_REGISTER_RESULT_FAIL);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				AppLog.logDebug(TAG, "registerHandler onSuccess(int, Header[], String) MSG_REGISTER_RESULT_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_REGISTER_RESULT_FAIL);
			}
		};
	}




	/**
	 * Same flow as register, but only the mobile number and captcha format are checked. scenario
	 * is sent without validation, and the reply goes to the "send_sms_verify_code" path's handler.
	 */
	public void getSmsVerifyCode(String mobile,
                                 String scenario,
                                 String captchaToken,
                                 String captchaAnswer,
                                 ResultCallback<String> callback) {

        AppLog.logDebug(TAG, "getSmsVerifyCode mobile=" + mobile + ", captchaAnswer="+captchaAnswer);

		if (callback == null)
		{
			AppLog.logError(TAG, "getSmsVerifyCode with no callback");
			return;
		}


		if (!Utils.isMobileNumber(mobile))
		{
			callback.onError(1, "phoneNumberFormatError");
			return;
		}

        if (!TextUtils.isEmpty(captchaToken)  && !TextUtils.isEmpty(captchaAnswer) && !Utils.isCaptchaValid(captchaAnswer))
        {
            callback.onError(25, "captchaFormatError");
            return;
        }

		AppLog.logDebug(TAG, "register with mobile=" + mobile);

        // Replaces any earlier SMS callback, so only the latest caller hears about the next reply.
        smsVerifyCodeCallback = callback;

		try {
			JSONObject getSmsVerifyCodeJsonObject = new JSONObject();
			getSmsVerifyCodeJsonObject.put("clientId", Utils.getAndroidId(context));
			getSmsVerifyCodeJsonObject.put("mobile", mobile);
			getSmsVerifyCodeJsonObject.put("scenario", scenario);

            if (captchaToken != null) {
                getSmsVerifyCodeJsonObject.put("captchaToken", captchaToken);
            }
            if (captchaAnswer != null) {
                getSmsVerifyCodeJsonObject.put("captchaAnswer", captchaAnswer);
            }


			StringEntity entity = new StringEntity(getSmsVerifyCodeJsonObject.toString(), "utf-8");

			RestClient.initSsl(context);
			// The reply's status is decoded in the MSG_APPLY_REGISTER_CODE_SUCCESS case of
			// messageHandler.
			RestClient.post(context, "send_sms_verify_code", entity, "application/json", smsVerifyCodeResponseHandler());

		} catch (org.json.JSONException e){
			e.printStackTrace();
		}

	}

	/**
	 * Same routing as the register handler, feeding MSG_APPLY_REGISTER_CODE_SUCCESS for a JSON
	 * object and MSG_APPLY_REGISTER_CODE_FAIL for everything else.
	 */
	private JsonHttpResponseHandler smsVerifyCodeResponseHandler(){
		return new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				AppLog.logDebug(TAG, "getSmsVerifyCodeHandler onSuccess(int statusCode, Header[] headers, JSONObject response) MSG_APPLY_REGISTER_CODE_SUCCESS");

				Message msg = messageHandler.obtainMessage(MSG_APPLY_REGISTER_CODE_SUCCESS);
				msg.obj = response;

				msg.sendToTarget();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray errorResponse) {
				AppLog.logWarn(TAG, "getSmsVerifyCodeHandler onSuccess(int, Header[], JSONArray) MSG_APPLY_REGISTER_CODE_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_APPLY_REGISTER_CODE_FAIL);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable e, JSONObject errorResponse) {
				AppLog.logDebug(TAG, "getSmsVerifyCodeHandler onFailure(int, Header[], Throwable, JSONObject) MSG_APPLY_REGISTER_CODE_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_APPLY_REGISTER_CODE_FAIL);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	Throwable e, JSONArray errorResponse) {
				AppLog.logDebug(TAG, "getSmsVerifyCodeHandler onFailure(int, Header[], Throwable, JSONArray) MSG_APPLY_REGISTER_CODE_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_APPLY_REGISTER_CODE_FAIL);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,  String errorResponse, Throwable e) {
				AppLog.logDebug(TAG, "getSmsVerifyCodeHandler onFailure(int, Header[], String, Throwable) MSG_APPLY_REGISTER_CODE_FAIL!!");

				messageHandler.sendEmptyMessage(MSG_APPLY_REGISTER_CODE_FAIL);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				AppLog.logDebug(TAG, "getSmsVerifyCodeHandler onSuccess(int, Header[], String) MSG_APPLY_REGISTER_CODE_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_APPLY_REGISTER_CODE_FAIL);
			}
		};
	}

	/**
	 * Returns 0 when it rejects a missing callback or a bad mobile number, and 2 in every other
	 * case, including after a request is posted. The result of the request itself arrives only
	 * through callback.
	 */
	public int login(String mobieNumber,
					 String password, String captchaToken, String captchaAnswer, ResultCallback<String> callback){
        AppLog.logDebug(TAG, "login mobile=" + mobieNumber + ", captchaAnswer="+captchaAnswer);

		if (callback == null)
		{
			AppLog.logError(TAG, "login with no callback");
			return 0;
		}

		if (!Utils.isMobileNumber(mobieNumber))
		{
			callback.onError(1, "phoneNumberFormatError");
			return 0;
		}

		// The password is checked with Utils.isUsername. A failure reports code 3 and returns 2.
		if (!Utils.isUsername(password))
		{
			callback.onError(3, "passwordFormatError");
			return 2;
		}

        if (!TextUtils.isEmpty(captchaToken)  && !TextUtils.isEmpty(captchaAnswer) && !Utils.isCaptchaValid(captchaAnswer))
        {
            callback.onError(25, "captchaFormatError");
            return 2;
        }


		AppLog.logDebug(TAG, "login with mobile=" + mobieNumber);

		// Stored only once validation passes, so messageHandler's login cases report to this
		// caller.
		loginCallback = callback;

		try {
			JSONObject loginJsonObject = new JSONObject();
			loginJsonObject.put("clientId", Utils.getAndroidId(context));
			// The mobile number is sent under the key userAccount. The locale from
			// Utils.getLanguageType goes with it.
			loginJsonObject.put("userAccount", mobieNumber);
			loginJsonObject.put("password", password);
			loginJsonObject.put("locale", Utils.getLanguageType());

            if (captchaToken != null) {
                loginJsonObject.put("captchaToken", captchaToken);
            }
            if (captchaAnswer != null) {
                loginJsonObject.put("captchaAnswer", captchaAnswer);
            }



			StringEntity entity = new StringEntity(loginJsonObject.toString(), "utf-8");
			RestClient.initSsl(context);
			RestClient.post(context, "login", entity, "application/json", loginResponseHandler());

		} catch (org.json.JSONException e){
			e.printStackTrace();
			return 2;
		}
		return 2;
	}


	/**
	 * JSON request callback
	 *
	 */
	private JsonHttpResponseHandler loginResponseHandler(){
		// Same routing as the register handler, feeding MSG_LOGIN_SUCCESS for a JSON object and
		// MSG_LOGIN_FAIL for every other response or failure.
		return new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {

				AppLog.logDebug(TAG, "loginResponseHandler onSuccess(int statusCode, Header[] headers, JSONObject response) MSG_LOGIN_SUCCESS");

				Message msg = messageHandler.obtainMessage(MSG_LOGIN_SUCCESS);
				msg.obj = response;

				msg.sendToTarget();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray errorResponse) {
				AppLog.logWarn(TAG, "loginResponseHandler onSuccess(int, Header[], JSONArray) MSG_LOGIN_FAIL!!");

				messageHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable e, JSONObject errorResponse) {
				AppLog.logDebug(TAG, "loginResponseHandler onFailure(int, Header[], Throwable, JSONObject) MSG_LOGIN_FAIL!!");

				messageHandler.sendEmptyMessage(MSG_LOGIN_FAIL);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	Throwable e, JSONArray errorResponse) {
				AppLog.logDebug(TAG, "loginResponseHandler onFailure(int, Header[], Throwable, JSONArray) MSG_LOGIN_FAIL!!");

				messageHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,  String errorResponse, Throwable e) {
				AppLog.logDebug(TAG, "loginResponseHandler onFailure(int, Header[], String, Throwable) MSG_LOGIN_FAIL!!");

				messageHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				AppLog.logDebug(TAG, "loginResponseHandler onSuccess(int, Header[], String) MSG_LOGIN_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
			}
		};
	}



	/**
	 * 获取图片验证码
	 */

	public void getCaptcha(ResultCallback<CaptchaResult> callback) {
		// Only the device clientId is sent. The reply, not the request, carries the token and
		// image.
		AppLog.logDebug(TAG, "getCaptcha");

		if (callback == null)
		{
			AppLog.logError(TAG, "getCaptcha with no callback");
			return;
		}

		// No input to validate, so the callback is stored as soon as it is known to be non-null.
		captchaCallback = callback;

		try {
			JSONObject getCaptchaJsonObject = new JSONObject();
			getCaptchaJsonObject.put("clientId", Utils.getAndroidId(context));

			StringEntity entity = new StringEntity(getCaptchaJsonObject.toString(), "utf-8");

			RestClient.initSsl(context);
			RestClient.post(context, "captcha", entity, "application/json", captchaResponseHandler());

		}
		catch (org.json.JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Same routing as the other handlers, feeding MSG_GET_CATPCHA_SUCCESS and
	 * MSG_GET_CAPTCHA_FAIL.
	 */
	private JsonHttpResponseHandler captchaResponseHandler(){
		return new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				AppLog.logDebug(TAG, "getCaptchaResponseHandler onSuccess(int statusCode, Header[] headers, JSONObject response) MSG_GET_CATPCHA_SUCCESS");

				Message msg = messageHandler.obtainMessage(MSG_GET_CATPCHA_SUCCESS);
				msg.obj = response;

				msg.sendToTarget();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray errorResponse) {
				AppLog.logWarn(TAG, "getCaptchaResponseHandler onSuccess(int, Header[], JSONArray) MSG_GET_CAPTCHA_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_GET_CAPTCHA_FAIL);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable e, JSONObject errorResponse) {
				AppLog.logDebug(TAG, "getCaptchaResponseHandler onFailure(int, Header[], Throwable, JSONObject) MSG_GET_CAPTCHA_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_GET_CAPTCHA_FAIL);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	Throwable e, JSONArray errorResponse) {
				AppLog.logDebug(TAG, "getCaptchaResponseHandler onFailure(int, Header[], Throwable, JSONArray) MSG_GET_CAPTCHA_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_GET_CAPTCHA_FAIL);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,  String errorResponse, Throwable e) {
				AppLog.logDebug(TAG, "getCaptchaResponseHandler onFailure(int, Header[], String, Throwable) MSG_GET_CAPTCHA_FAIL!!");

				messageHandler.sendEmptyMessage(MSG_GET_CAPTCHA_FAIL);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				AppLog.logDebug(TAG, "getCaptchaResponseHandler onSuccess(int, Header[], String) MSG_GET_CAPTCHA_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_GET_CAPTCHA_FAIL);
			}
		};
	}


	/**
	 * The account must pass Utils.isEmail, and a failure is reported synchronously as code 4. A
	 * valid address is posted as the only key, "email", to the "reset-password" path, with no
	 * clientId.
	 */
	public void resetPassword(String account,
							  ResultCallback<String> callback){
		if (!Utils.isEmail(account))
		{
			callback.onError(4, "PasswordFormatError");
			return;

		}

		AppLog.logDebug(TAG, "resetPassword email=" + account);

		// Set before the post, so the reset-password cases of messageHandler report to this
		// caller.
		resetPasswordCallback = callback;

		JSONObject jObj = new JSONObject();

		try {
			jObj.put("email", account);
			StringEntity entity = new StringEntity(jObj.toString(), "UTF-8");

			RestClient.initSsl(context);
			RestClient.post(context, "reset-password", entity, "application/json", resetPasswordResponseHandler());

		} catch (JSONException e) {
			AppLog.logDebug(TAG, "resetPassword JSONException e=" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}


	/**
	 * JSON request callback
	 *
	 */
	private JsonHttpResponseHandler resetPasswordResponseHandler(){
		// Forwards a JSON object as MSG_RESET_PASSWORD_SUCCESS and everything else as
		// MSG_RESET_PASSWORD_FAIL. The failure overloads also log their throwable.
		return new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {

				AppLog.logWarn(TAG, "resetPasswordResponseJsonHandler onSuccess(int statusCode, Header[] headers, JSONObject response) MSG_REGISTER_RESULT_SUCCESS");

				Message msg = messageHandler.obtainMessage(MSG_RESET_PASSWORD_SUCCESS);
				msg.obj = response;

				msg.sendToTarget();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray errorResponse) {
				AppLog.logWarn(TAG, "resetPasswordResponseJsonHandler onSuccess(int, Header[], JSONArray) MSG_REGISTER_RESULT_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_RESET_PASSWORD_FAIL);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable e, JSONObject errorResponse) {
				AppLog.logWarnWithThrowable(TAG, "v onFailure(int, Header[], Throwable, JSONObject) MSG_REGISTER_RESULT_FAIL!! throwable=", e);
				messageHandler.sendEmptyMessage(MSG_RESET_PASSWORD_FAIL);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	Throwable e, JSONArray errorResponse) {
				AppLog.logWarnWithThrowable(TAG, "resetPasswordResponseJsonHandler onFailure(int, Header[], Throwable, JSONArray) MSG_REGISTER_RESULT_FAIL!! throwable=", e);
				messageHandler.sendEmptyMessage(MSG_RESET_PASSWORD_FAIL);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,  String errorResponse, Throwable e) {
				AppLog.logWarnWithThrowable(TAG, "resetPasswordResponseJsonHandler onFailure(int, Header[], String, Throwable) MSG_REGISTER_RESULT_FAIL!! throwable=", e);

				messageHandler.sendEmptyMessage(MSG_RESET_PASSWORD_FAIL);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				AppLog.logWarn(TAG, "resetPasswordResponseJsonHandler onSuccess(int, Header[], String) MSG_REGISTER_RESULT_FAIL!!");
				messageHandler.sendEmptyMessage(MSG_RESET_PASSWORD_FAIL);
			}
		};
	}

	/**
	 * 修改用户密码
	 */
	public void changePassword(String OldPassWord,String NewPassWord, ResultCallback<String> callback) {

		// Nothing is stored in a field here. The old and new passwords go into a TwoTextFrame sent
		// by CommandEngine, and the inline callback captures callback directly, so concurrent
		// calls keep their own callers.
		TwoTextFrame twoTextFrame = new TwoTextFrame(OldPassWord,NewPassWord);
		AppLog.logDebug(TAG, "changePassword getCmdId=" + twoTextFrame.getId());

		CommandEngine.send(context,twoTextFrame, new ResultCallback<ReplyResult>() {
			@Override
			public void onSuccess(ReplyResult t) {
				//Success

				byte status = t.getType();

				AppLog.logDebug(TAG, "changePasswordCallback onSuccess t.getStatus()=" + t.getType());
				// Reply type 0 gives onSuccess, type 3 gives code 14, and any other type gives 99.
				if (status == 0)
				{
					callback.onSuccess("changePasswordSuccess");
				}
				else if (status == 3)
				{
					callback.onError(14, "OldPassWordWrong");
				}
				else
					callback.onError(99, "unknownError");
			}

			@Override
			public void onError(int errorCode, String errorMsg) {

				AppLog.logDebug(TAG, "changePasswordCallback onFailure errorCode=" + errorCode + ",errorMsg=" + errorMsg);

				// An engine error code 3 is also reported as 14, so the caller sees the same code
				// whether the engine errors or replies with type 3. Other engine errors pass
				// through unchanged.
				if (errorCode == 3)
				{
					callback.onError(14, "OldPassWordWrong");
				}
				else callback.onError(errorCode, errorMsg);
			}
		});
	}

	/**
	 * 修改用户资料
	 */
	public void updateUserInfo(String UserName,String PatientName,String CompanyName, ResultCallback<String> callback) {

		// The three strings go into one TripleTextFrame. Only a reply type of 0 counts as success,
		// and any other type is 99.
		TripleTextFrame frame = new TripleTextFrame(UserName, PatientName, CompanyName);
		AppLog.logDebug(TAG, "updateUserInfo CmdId=" + frame.getId());

		CommandEngine.send(context,frame, new ResultCallback<ReplyResult>() {
			@Override
			public void onSuccess(ReplyResult t) {
			//Success


				byte status = t.getType();
				AppLog.logDebug(TAG, "updateUserInfoCallback onSuccess t.getStatus()=" + t.getType());

				if (status == 0)
					callback.onSuccess("updateUserInfoSuccess");
				else
					callback.onError(99, "unknownError");
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				AppLog.logDebug(TAG, "updateUserInfo onFailure errorCode=" + errorCode + ",errorMsg=" + errorMsg);
				// Engine errors pass through with their original code and message.
				callback.onError(errorCode, errorMsg);
			}
		});
	}


	/**
	 * 获取用户信息
	 */
	public void queryUserInfo(ResultCallback<UserInfo> callback) {

		// The LegacyResetFrame is built with no arguments. The data comes back in the reply's
		// UserInfo.
		LegacyResetFrame frame = new LegacyResetFrame();
		AppLog.logDebug(TAG, "QueryUserInfo CmdId=" + frame.getId());

		CommandEngine.send(context,frame, new ResultCallback<ReplyResult>() {
			@Override
			public void onSuccess(ReplyResult t) {
                //Success

                byte status = t.getType();
                // The UserInfo is read before the type check but reaches the caller only when the
                // type is 0.
                UserInfo userInfo = t.getUserInfo();

                AppLog.logDebug(TAG, "QueryUserInfo onSuccess t.getStatus()=" + t.getType());

                if (status == 0)
                {
                    callback.onSuccess(userInfo);
                }
                else
                    callback.onError(99, "unknownError");

            }

			@Override
			public void onError(int errorCode, String errorMsg) {
				AppLog.logDebug(TAG, "QueryUserInfo onFailure errorCode=" + errorCode + ",errorMsg=" + errorMsg);
				callback.onError(errorCode, errorMsg);
			}
		});

	}

	/**
	 * 发送意见反馈
	 */
	public void sendFeedback(String Email,String inText, ResultCallback<String> callback) {

		// Text and email are joined into one string. For example, "Hi" and "x" give "Hi From: x",
		// and a null Email becomes the text "null" through string concatenation.
		String outText = inText + " From: " + Email ;

		SimpleTextFrame simpleTextFrame = new SimpleTextFrame(outText);
		AppLog.logDebug(TAG, "sentFeedBack CmdId=" + simpleTextFrame.getId());

		CommandEngine.send(context,simpleTextFrame, new ResultCallback<ReplyResult>() {
			@Override
			public void onSuccess(ReplyResult t) {
				//Success

				byte status = t.getType();
				AppLog.logDebug(TAG, "sentFeedBack onSuccess t.getStatus()=" + t.getType());

				// A reply type of 0 gives onSuccess, and any other type is reported as 99.
				if (status == 0)
				{
					callback.onSuccess("sentFeedBackSuccess");
				}
				else
					callback.onError(99, "unknownError");
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				AppLog.logDebug(TAG, "sentFeedBack onFailure errorCode=" + errorCode + ",errorMsg=" + errorMsg);
				// Engine errors pass through unchanged, as in updateUserInfo and queryUserInfo.
				callback.onError(errorCode, errorMsg);
			}
		});
	}
}
