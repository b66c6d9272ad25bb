package logging;

/**
 * Log of the media classes, written to the Android log under the tag "media".
 */
public class AppLog {

	public static void log(String msg) {
		android.util.Log.d("media", msg);
	}
}
