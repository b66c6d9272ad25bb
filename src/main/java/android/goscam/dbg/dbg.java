package android.goscam.dbg;

import android.util.Log;

import logging.AppLog;

/**
 * Debug log of the camera SDK: the arguments are joined with spaces, a Throwable with its stack
 * trace, and written to the Android log under the tag "goscam".
 */
public class dbg {

	private static final String TAG = "goscam";

	public static void d(Object... args) {
		Log.d(TAG, AppLog.join(args));
	}

	public static void i(Object... args) {
		Log.i(TAG, AppLog.join(args));
	}

	public static void w(Object... args) {
		Log.w(TAG, AppLog.join(args));
	}

	public static void e(Object... args) {
		Log.e(TAG, AppLog.join(args));
	}

	/**
	 * Logs the method that called the caller.
	 */
	public static void calledBy() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace.length > 2) {
			Log.d(TAG, trace[1].getMethodName() + " called by " + trace[2]);
		}
	}
}
