package debug;

import android.util.Log;
import logging.AppLog;

/**
 * The media natives' wrappers (H264Decoder, Mp4Box) log through this.
 */
public class Debug {
    private static final String TAG = "Debug";

    public static void d(Object... args) {
        Log.d(TAG, AppLog.join(args));
    }

    public static void error(Throwable e) {
        Log.e(TAG, AppLog.join(e));
    }
}
