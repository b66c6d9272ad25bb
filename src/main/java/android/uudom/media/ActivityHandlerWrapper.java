package android.uudom.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Carries the render thread's statistics (frame rate, GLES version) to the view's
 * ActivityHandlerCallback on the main thread; without a callback they are dropped.
 */
final class ActivityHandlerWrapper extends Handler {
    private static final int MSG_UPDATE_FPS = 1;
    private static final int MSG_GLES_VERSION = 2;

    private volatile VideoViewExt.ActivityHandlerCallback callback;

    ActivityHandlerWrapper(VideoViewExt.ActivityHandlerCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    void setActivityHandlerCallback(VideoViewExt.ActivityHandlerCallback callback) {
        this.callback = callback;
    }

    /** fpsX1000: frames a second times 1000. */
    void sendFpsUpdate(int fpsX1000, int dropped) {
        sendMessage(obtainMessage(MSG_UPDATE_FPS, fpsX1000, dropped));
    }

    void sendGlesVersion(int version) {
        sendMessage(obtainMessage(MSG_GLES_VERSION, version, 0));
    }

    @Override
    public void handleMessage(Message msg) {
        VideoViewExt.ActivityHandlerCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (msg.what == MSG_UPDATE_FPS) {
            cb.handleUpdateFps(msg.arg1, msg.arg2);
        } else if (msg.what == MSG_GLES_VERSION) {
            cb.handleShowGlesVersion(msg.arg1);
        }
    }
}
