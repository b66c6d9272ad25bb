package android.goscam.dbg;

import android.util.Log;
import logging.AppLog;

/**
 * The camera SDK's logger, with the levels that the view helpers (ViewsUtils, VideoRender) call.
 */
public class dbg {
    private static final String TAG = "dbg";

    public static void i(Object... args) {
        Log.i(TAG, AppLog.join(args));
    }

    public static void w(Object... args) {
        Log.w(TAG, AppLog.join(args));
    }

    public static void e(Object... args) {
        Log.e(TAG, AppLog.join(args));
    }
}
