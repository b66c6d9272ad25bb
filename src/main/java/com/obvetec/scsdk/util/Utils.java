/*
 * Static helpers for account input checks (mobile numbers, email, usernames, passwords, six-digit
 * codes, five-character captchas), UTF-8 and hex conversion, log4j file setup, and queries for app
 * version, UI language and the device Android ID. The isValid* methods delegate to the lower-level
 * pattern checks, so both share one rule set. Each validator compiles its pattern on every call
 * and returns a plain boolean. The two native methods have no Java body.
 */
package com.obvetec.scsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Level;

public class Utils {

	// >>>--- Native methods --->>>

	public static native String getClient();

	public static native String getCa();

	// <<<--- Native methods ---<<<

	private static final int PROTOCOL_VERSION = 1;

	public Utils() {
	}

	public static boolean isMobileNumber(String mobileNumber) {
		boolean b = false;
		// An optional 0, 86 or 17951 prefix is followed by exactly eleven digits, so
		// "8613800000000" passes while a ten-digit number fails.
		String phoneRegex = "^(0|86|17951)?[0-9]{11}$";
		Pattern p = Pattern.compile(phoneRegex, Pattern.CASE_INSENSITIVE);
		try {
			Matcher matcher = p.matcher(mobileNumber);
			b = matcher.matches();
		} catch (PatternSyntaxException pse) {
		}
		return b;
	}

	public static boolean isEmail(String email) {
		// These quick checks reject null, empty and @-less input before any pattern is compiled.
		if (email == null || email.isEmpty() || !email.contains("@")) {
			return false;
		}

		final String emailRegex = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9]+$";

		boolean result = false;
		try {
			Pattern p = Pattern.compile(emailRegex);
			Matcher matcher = p.matcher(email);
			result = matcher.matches();
			return result;
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean isValidEmail(String email) {
		return isEmail(email);
	}

	public static boolean isValidMobile(String mobileNumber) {
		return isMobileNumber(mobileNumber);
	}

	/**
	 * An account is named by its mobile number or its email.
	 */
	public static boolean isValidAccount(String account) {
		// The email check runs only when the mobile pattern fails.
		return isMobileNumber(account) || isEmail(account);
	}

	/**
	 * A new password must be strong, as registration asks.
	 */
	public static boolean isValidPassword(String password) {
		return isStrongPassword(password);
	}

	public static boolean isUsername(String name) {
		boolean b = false;
		// 6-20位由数字、字母组成
		String phoneRegex = "^[a-zA-Z0-9]{6,20}$";
		// The character class already lists both cases, so the flag changes nothing; six to twenty
		// letters or digits pass.
		Pattern p = Pattern.compile(phoneRegex, Pattern.CASE_INSENSITIVE);
		try {
			Matcher matcher = p.matcher(name);
			b = matcher.matches();
		} catch (PatternSyntaxException pse) {
		}
		return b;
	}

	/**
	 * 强密码：6-20位由大写字母、小写字母、数字组成
	 */
	public static boolean isStrongPassword(String password) {
		boolean b = false;
		// 6-20位由大写字母、小写字母、数字组成
		String phoneRegex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])[a-zA-Z0-9]{6,20}$";
		// The lookaheads demand at least one digit, one lowercase and one uppercase letter, and
		// the class admits nothing else: "Abc123" passes, while "abc123" and "Abc12!" fail.
		Pattern p = Pattern.compile(phoneRegex);
		try {
			Matcher matcher = p.matcher(password);
			b = matcher.matches();
		} catch (PatternSyntaxException pse) {
			pse.printStackTrace();
		}
		return b;
	}

	public static boolean isVerificationCode(String uvc) {
		boolean result = false;
		// Exactly six ASCII digits: "012345" passes and "12345" fails.
		String regex = "^[0-9]{6}$";
		Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		try {
			Matcher matcher = p.matcher(uvc);
			result = matcher.matches();
		} catch (PatternSyntaxException pse) {
			AppLog.logErrorWithThrowable("Utils", "isUvcValid PatternSyntaxException", pse);
		}
		return result;
	}

	public static boolean isCaptchaValid(String captchaCode) {
		boolean result = false;
		// Exactly five letters or digits in any case.
		String regex = "^[0-9A-Za-z]{5}$";
		Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		try {
			Matcher matcher = p.matcher(captchaCode);
			result = matcher.matches();
		} catch (PatternSyntaxException pse) {
			AppLog.logErrorWithThrowable("Utils", "isCaptchaValid PatternSyntaxException", pse);
		}
		return result;
	}

	public static String decodeUtf8(byte[] bytes) {
		// Behaves like ByteUtils.fromUtf8Bytes: empty gives null, and null throws.
		if (bytes.length <= 0) {
			return null;
		}

		String resultUtf8 = null;
		try {
			resultUtf8 = new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return resultUtf8;
	}

	public static byte[] encodeUtf8(String text) {
		if (text == null) {
			return null;
		}

		byte[] textUtf8 = new byte[text.length()];
		try {
			textUtf8 = text.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return textUtf8;
	}

	public static String toHexString(byte[] bytes) {
		if (bytes == null || bytes.length <= 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Each byte prints as two uppercase hex digits, with negative bytes shown unsigned, so
			// {0x0A, (byte) 0xFF} gives "0AFF".
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	public static byte toByte(int value) {
		return (byte) (value & 0xFF);
	}

	public static void configureLogger() {
		final LogConfigurator logConfigurator = new LogConfigurator();
		// The log file sits in a fixed folder under the external storage directory, not in the
		// app's private storage.
		logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "SmartCare2" + File.separator + "logs"
				+ File.separator + "smartcare2.log");
		logConfigurator.setRootLevel(Level.DEBUG);
		// The root level DEBUG writes debug and above, while loggers under org.apache are held to
		// ERROR.
		logConfigurator.setLevel("org.apache", Level.ERROR);
		//既然是log4j日志，那么格式可以直接用log4j格式
		logConfigurator.setFilePattern("%d %-5p %m%n");
		// The file rolls over at 5 MB (5,242,880 bytes), keeping up to two backup files.
		logConfigurator.setMaxFileSize(1024 * 1024 * 5);
		logConfigurator.setMaxBackupSize(2);
		logConfigurator.setImmediateFlush(true);// 是否立即写
		logConfigurator.configure();
	}

	public static String getVersionName(Context context) {
		// "unKnown" is returned if the package lookup fails.
		String versionName = "unKnown";
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getVersionCode(Context context) {
		// A result of 0 means the package lookup failed.
		int versionCode = 0;
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static int getProtocolVersion() {
		return PROTOCOL_VERSION;
	}

	public static int getLanguageType() {
		int id;
		String curLnguage = Locale.getDefault().getLanguage();
		// Only "en" maps to 2; "zh" and every other language map to 1, so isChineseLanguage is
		// also true for, say, French.
		if (curLnguage.equals("zh")) {
			id = 1;
		} else if (curLnguage.equals("en")) { //英文
			id = 2;
		} else {
			id = 1;
		}
		return id;
	}

	public static boolean isChineseLanguage() {
		return getLanguageType() == 1;
	}

	public static String getAndroidId(Context context) {
		String androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		// The ID is logged at debug level before it is returned.
		AppLog.logDebug("Utils", "getClientId=" + androidId);
		return androidId;
	}
}
