package util;

import android.util.Log;

/**
 * The video view's gesture trace.
 */
public class DisplayUtils {
    /**
     * The caller builds the whole message; nothing is formatted here.
     */
    public static void log(String msg) {
        Log.d("DisplayUtils", msg);
    }
}
