package android.uudom.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import logging.AppLog;

/**
 * The render thread's handler: made on its looper, it hands each message to the thread.
 */
final class RenderHandler extends Handler {
    /**
     * Weak, so a pending message does not keep a finished render thread alive.
     */
    private final WeakReference<VideoRecordThread> threadRef;

    RenderHandler(VideoRecordThread thread) {
        // Takes the calling thread's looper, so this must be made on the render thread.
        super(Looper.myLooper());
        threadRef = new WeakReference<>(thread);
    }

    @Override
    public void handleMessage(Message msg) {
        VideoRecordThread thread = threadRef.get();
        if (thread == null) {
            AppLog.warn("RenderHandler: render thread is gone, dropping " + msg.what);
            return;
        }
        thread.handleMessage(msg);
    }
}
