package logging;

/**
 * Log of the recorder: the arguments are joined with spaces and written to the Android log under the
 * tag "media".
 */
public class Log {

	public static void debug(String... msg) {
		// Arguments are joined with single spaces: debug("a", "b") logs "a b".
		android.util.Log.d("media", android.text.TextUtils.join(" ", msg));
	}

	public static void info(String msg) {
		android.util.Log.i("media", msg);
	}

	public static void warn(String msg) {
		android.util.Log.w("media", msg);
	}
}
