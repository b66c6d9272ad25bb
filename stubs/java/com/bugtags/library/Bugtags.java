/*
 * Stand-in for the Bugtags SDK (com.bugtags.library, not served by any registry): a bug-report and
 * crash-collection service that is not rebuilt here. It holds only the calls the app makes, and
 * they do nothing.
 */
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

public class Bugtags {

    public static void start(String appKey, Application application, int invocationEvent, BugtagsOptions options) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
