package android.goscam.dbg;

import android.util.Log;

/**
 * Debug log of the camera SDK: the arguments are joined with spaces, a Throwable with its stack
 * trace, and written to the Android log under the tag "goscam".
 */
public class dbg {

	private static final String TAG = "goscam";

	public static void d(Object... args) {
		Log.d(TAG, join(args));
	}

	public static void i(Object... args) {
		Log.i(TAG, join(args));
	}

	public static void w(Object... args) {
		Log.w(TAG, join(args));
	}

	public static void e(Object... args) {
		Log.e(TAG, join(args));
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

	private static String join(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
		}
		return sb.toString();
	}
}
