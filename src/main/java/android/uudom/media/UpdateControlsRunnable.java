package android.uudom.media;

/**
 * Tells the view's ActivityHandlerCallback, on the UI thread, the recording state and record method.
 */
final class UpdateControlsRunnable implements Runnable {
    private final VideoViewExt view;

    UpdateControlsRunnable(VideoViewExt view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Read once so the null check and the call use the same callback.
        VideoViewExt.ActivityHandlerCallback callback = view.mActivityHandlerCallback;
        if (callback != null) {
            callback.updateControls(view.mRecordingEnabled, view.mSelectedRecordMethod, view.mBlitFramebufferAllowed);
        }
    }
}
