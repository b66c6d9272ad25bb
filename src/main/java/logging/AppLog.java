package logging;

import android.util.Log;

/**
 * The varargs logger of the video view code: each call joins its arguments with spaces (a
 * Throwable as its stack trace) and writes them as one line to the Android log.
 */
public class AppLog {
    private static final String TAG = "AppLog";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void verbose(Object... args) {
        Log.v(TAG, join(args));
    }

    public static void debug(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void info(Object... args) {
        Log.i(TAG, join(args));
    }

    public static void warn(Object... args) {
        Log.w(TAG, join(args));
    }

    public static void error(Object... args) {
        Log.e(TAG, join(args));
    }

    /**
     * Null arguments print as "null", and a call with no arguments gives an empty string. Example:
     * join("a", 1) gives "a 1".
     */
    public static String join(Object... args) {
        StringBuilder line = new StringBuilder();
        for (Object arg : args) {
            // Spaces go only between arguments, never before the first or after the last.
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        return line.toString();
    }
}
