package android.uudom.media;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

/**
 * The display timing the video view paces its render thread by.
 */
final class CurtainConditionFragment {
    /** One refresh period of the default display, in nanoseconds (16,666,667 at 60 Hz). */
    static long getDisplayRefreshNsec(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return Math.round(1000000000d / display.getRefreshRate());
    }
}
