/*
 * Holds one shared set of server endpoints (host, domain and port for the AAA, MDS, alarm and ANC
 * servers) together with the values the user enters for login, sign-up, password reset and device
 * binding, unbinding and renaming. getInstance creates the instance on its first call and passes
 * the current default locale to select on every call. The first locale seen loads one of two
 * endpoint sets; a later change of language only updates the stored locale and raises the
 * isLanguageChanged flag. Setters return the instance so calls can be chained, and each value
 * stays until it is set again, since no method here clears them. setUpdateDevUid reads the AAA
 * domain, which the constructor's select call has already filled.
 */
package android.goscam.anc;

import java.util.Locale;

import org.json.JSONObject;

public class AncConfigManager{
	private static final boolean USE_TESTING_CFG = false;
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static AncConfigManager mAncSvrCfgMgr;
	
	private String mUserId;
	private String mPassword;
	private String mUserName;
	private String mEmail;
	private String mChkCode;
	
	private String mNewPasswd;
	private String mOldPasswd;
	private String mBindingDevUid;
	private String mBindingDevName;
	private String mBindingDevMAC;
	private String mUnbindingDevUid;
	private String mForgetUser;
	private String mForgetPasswd;
	private String mForgetChkCode;
	
	private String mUpdateDevName;
	private String mUpdateDevUid;

	private String mForgetUserId;
	private String mSignUpUserId;
	private String mSignUpUser;
	private String mSignUpEmail;
	private String mSignUpChkCode;
	private String mSignUpPasswd;
	
	private String mBindingAuthUsr;
	private String mBindingAuthPwd;
	
	private String mAAAHost;
	private String mMDSHost;
	private String mAlarmHost;
	private String mANCHost;
	
	private String mAAADomain;
	private String mMDSDomain;
	private String mAlarmDomain;
	private String mANCDomain;
	
	/**
	 * Stays 0 until setLoginId is called.
	 */
	private long mLoginId;

	private boolean mBindingDevOwner;
	private boolean mUnbindingDevOwner;

	private int mAAAPort;
	private int mMDSPort;
	private int mAlarmPort;
	private int mANCPort;
	
	/**
	 * Null only before the first select; afterwards it holds the locale from the most recent
	 * select call that saw a different language.
	 */
	private Locale mLocale;
	/**
	 * Reset to false by every select call, so it reports only the result of the latest getInstance
	 * call.
	 */
	private boolean mIsLanguageChanged;
	
	/**
	 * Each call can move the flag. If the default changes from en to zh, the next call sets
	 * isLanguageChanged to true. The call after that compares zh with zh and resets it to false,
	 * so callers must read the flag right after the call that could have changed it.
	 */
	public static AncConfigManager getInstance() {
		if(mAncSvrCfgMgr == null) {
			mAncSvrCfgMgr = new AncConfigManager(Locale.getDefault());
		}else{
			mAncSvrCfgMgr.select(Locale.getDefault());
		}
		return mAncSvrCfgMgr;
	}
	
	/**
	 * mLocale is still null here, so select skips both early returns and loads an endpoint set.
	 */
	private AncConfigManager(Locale locale) {
		select(locale);
	}
	
	/**
	 * Only the language code is compared, so zh_CN and zh_TW both count as Chinese.
	 */
	public static boolean isChinese(Locale locale){
		return locale != null && locale.getLanguage() != null && locale.getLanguage().equals("zh");
	}
	
	/**
	 * Returns false when either locale is null, which lets the first select call, where mLocale is
	 * null, go on to load endpoints. Regions are ignored, so en_US and en_GB count as the same
	 * language.
	 */
	public static boolean isTheSameLanguage(Locale locale, Locale anotherLocale) {
		return locale != null && anotherLocale != null && locale.getLanguage().equals(anotherLocale.getLanguage());
	}
	
	// Server settings are chosen only once, by the first locale; later changes just set the flag.
	private void select(Locale locale) {
		// Cleared before any comparison so a call that sees no change reports false even if the
		// previous call reported true.
		mIsLanguageChanged = false;
		if(isTheSameLanguage(mLocale, locale)) {
			return;
		}
		// Hosts, domains and ports are left as the first locale set them. Only mLocale moves, so
		// the next call compares against the new language. For example, en then zh raises the
		// flag, and a later switch back to en raises it again.
		if(mLocale != null){
			mLocale = locale;
			mIsLanguageChanged = true;
			return;
		}
		mLocale = locale;
		// Both branches use the same ports and the same MDS, alarm and ANC domains. They differ in
		// the hosts and the AAA domain. Within each set the alarm and ANC hosts are equal.
		if(isChinese(locale)) {
			mAAAHost = "203.0.113.1";
			mMDSHost = "203.0.113.2";
			mAlarmHost = "203.0.113.3";
			mANCHost = "203.0.113.3";
			mAAADomain = "010101";
			mMDSDomain = "000000";
			mAlarmDomain = "000000";
			mANCDomain = "000000";
			mAAAPort = 20001;
			mMDSPort = 33333;
			mAlarmPort = 666;
			mANCPort = 11111;
		} else {
			mAAAHost = "203.0.113.4";
			mMDSHost = "203.0.113.5";
			mAlarmHost = "203.0.113.6";
			mANCHost = "203.0.113.6";
			mAAADomain = "900101";
			mMDSDomain = "000000";
			mAlarmDomain = "000000";
			mANCDomain = "000000";
			mAAAPort = 20001;
			mMDSPort = 33333;
			mAlarmPort = 666;
			mANCPort = 11111;
		}
	}

	public String getAAAHost() {
		return mAAAHost;
	}
	
	public String getMDSHost() {
		return mMDSHost;
	}
	
	public String getAlarmHost() {
		return mAlarmHost;
	}
	
	public String getANCHost() {
		return mANCHost;
	}
	
	public String getAAADomain() {
		return mAAADomain;
	}

	public String getMDSDomain() {
		return mMDSDomain;
	}
	
	public String getAlarmDomain() {
		return mAlarmDomain;
	}
	
	public String getANCDomain() {
		return mANCDomain;
	}
	
	public long getLoginId() {
		return mLoginId;
	}
	
	/**
	 * Like the other setters here, returns this so several values can be set in one chained
	 * expression.
	 */
	public AncConfigManager setLoginId(long loginId) {
		mLoginId = loginId;
		return this;
	}
	
	public int getAAAPort() {
		return mAAAPort;
	}
	
	public int getMDSPort() {
		return mMDSPort;
	}
	
	public int getAlarmPort() {
		return mAlarmPort;
	}
	
	public int getANCPort() {
		return mANCPort;
	}
	
	public boolean isLanguageChanged() {
		return mIsLanguageChanged;
	}

	public AncConfigManager setUserId(String userId) {
		mUserId = userId;
		return this;
	}
	
	public String getUserId() {
		return mUserId;
	}
	
	public AncConfigManager setPassword(String password) {
		mPassword = password;
		return this;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public String getUserName() {
		return mUserName;
	}

	public AncConfigManager setUserName(String userName) {
		mUserName = userName;
		return this;
	}
	
	public String getEmail() {
		return mEmail;
	}

	public AncConfigManager setEmail(String email) {
		mEmail = email;
		return this;
	}
	
	public String getChkCode() {
		return mChkCode;
	}

	public AncConfigManager setChkCode(String chkCode) {
		mChkCode = chkCode;
		return this;
	}
	
	public String getNewPasswd() {
		return mNewPasswd;
	}

	public AncConfigManager setNewPasswd(String newPasswd) {
		mNewPasswd = newPasswd;
		return this;
	}
	
	public String getOldPasswd() {
		return mOldPasswd;
	}

	public AncConfigManager setOldPasswd(String oldPasswd) {
		mOldPasswd = oldPasswd;
		return this;
	}
	
	public String getBindingDevUid() {
		return mBindingDevUid;
	}

	public AncConfigManager setBindingDevUid(String bindingDevUid) {
		mBindingDevUid = bindingDevUid;
		return this;
	}
	
	public boolean isBindingDevOwner() {
		return mBindingDevOwner;
	}
	
	public AncConfigManager setBindingDevOwner(boolean ownerDev) {
		mBindingDevOwner = ownerDev;
		return this;
	}
	
	public String getUnbindingDevUid() {
		return mUnbindingDevUid;
	}
	
	public AncConfigManager setUnbindingDevUid(String unbingdingDevUid) {
		mUnbindingDevUid = unbingdingDevUid;
		return this;
	}
	
	public boolean isUnbindingDevOwner() {
		return mUnbindingDevOwner;
	}
	
	public AncConfigManager setUnbindingDevOwner(boolean ownerDev) {
		mUnbindingDevOwner = ownerDev;
		return this;
	}
	
	public String getBindingDevName() {
		return mBindingDevName;
	}
	
	public AncConfigManager setBindingDevName(String bingdingDevName) {
		mBindingDevName = bingdingDevName;
		return this;
	}
	
	public String getBindingDevMAC() {
		return mBindingDevMAC;
	}
	
	public AncConfigManager setBindingDevMAC(String bindingDevMAC) {
		mBindingDevMAC = bindingDevMAC;
		return this;
	}
	
	public String getBindingAuthUsr() {
		return mBindingAuthUsr;
	}
	
	public AncConfigManager setBindingAuthUsr(String authUsr) {
		mBindingAuthUsr = authUsr;
		return this;
	}
	
	public String getBindingAuthPwd() {
		return mBindingAuthPwd;
	}
	
	public AncConfigManager setBindingAuthPwd(String authPwd) {
		mBindingAuthPwd = authPwd;
		return this;
	}
	
	public String getForgetUser() {
		return mForgetUser;
	}
	
	public AncConfigManager setForgetUser(String forgetUser) {
		mForgetUser = forgetUser;
		return this;
	}
	
	public String getForgetPasswd() {
		return mForgetPasswd;
	}
	
	public AncConfigManager setForgetPasswd(String forgetPassswd) {
		mForgetPasswd = forgetPassswd;
		return this;
	}
	
	public String getForgetChkCode() {
		return mForgetChkCode;
	}
	
	public AncConfigManager setForgetChkCode(String forgetChkCode) {
		mForgetChkCode = forgetChkCode;
		return this;
	}

	public String getUpdateDevName() {
		return mUpdateDevName;
	}
	
	public AncConfigManager setUpdateDevName(String updateDevName) {
		mUpdateDevName = updateDevName;
		return this;
	}
	
	public String getUpdateDevUid() {
	    return mUpdateDevUid;
	}
	
	// The stored uid is prefixed with the AAA domain.
	public AncConfigManager setUpdateDevUid(String updateDevUid) {
	    // String.valueOf guards the builder, and mAAADomain is always set by the time this runs.
	    // With a non-Chinese first locale, setUpdateDevUid("ABC") stores 900101ABC. A null
	    // argument is appended as the text null.
	    mUpdateDevUid = new StringBuilder(String.valueOf(mAAADomain)).append(updateDevUid).toString();
	    return this;
	}
	
	/**
	 * Worked example with a Chinese first locale: setUpdateDevUid("X1") and setUpdateDevName("Cam
	 * \"A\"") produce {"devId":"010101X1","devName":"Cam \"A\""}.
	 */
	public String getUpdateDevJson() {		
		// The device id here already carries the AAA domain prefix added by setUpdateDevUid. A
		// field that was never set appears as the text null inside the quotes. The name is the
		// user's text, so it is quoted with its quotes and backslashes escaped.
		return String.format("{\"devId\":\"%s\",\"devName\":%s}", mUpdateDevUid, JSONObject.quote(String.valueOf(mUpdateDevName)));
	}
	
	public String getForgetUserId() {
		return mForgetUserId;
	}
	
	public AncConfigManager setForgetUserId(String forgetUserId) {
		mForgetUserId = forgetUserId;
		return this;
	}
	
	public String getSignUpUser() {
		return mSignUpUser;
	}
	
	public AncConfigManager setSignUpUser(String signUpUser) {
		mSignUpUser = signUpUser;
		return this;
	}

	public String getSignUpUserId() {
		return mSignUpUserId;
	}
	
	public AncConfigManager setSignUpUserId(String signUpUserId) {
		mSignUpUserId = signUpUserId;
		return this;
	}
	
	public String getSignUpEmail() {
		return mSignUpEmail;
	}
	
	public AncConfigManager setSignUpEmail(String signUpEmail) {
		mSignUpEmail = signUpEmail;
		return this;
	}
	
	public String getSignUpChkCode() {
		return mSignUpChkCode;
	}
	
	public AncConfigManager setSignUpChkCode(String signUpChkCode) {
		mSignUpChkCode = signUpChkCode;
		return this;
	}
	
	public String getSignUpPasswd() {
		return mSignUpPasswd;
	}
	
	public AncConfigManager setSignUpPasswd(String signUpPasswd) {
		mSignUpPasswd = signUpPasswd;
		return this;
	}
}
