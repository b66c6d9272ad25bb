package android.uudom.media;

import java.lang.ref.WeakReference;

/**
 * The render thread's encoder listener: a prepared video encoder gets the recording EGL surface;
 * a finished recording file goes to the gallery.
 */
final class EncoderListener implements UMEncoder.MediaEncoderListener {
    private final WeakReference<VideoRecordThread> threadRef;

    EncoderListener(VideoRecordThread thread) {
        threadRef = new WeakReference<>(thread);
    }

    @Override
    public void onPrepared(UMEncoder encoder) {
        VideoRecordThread thread = threadRef.get();
        if (thread != null && encoder instanceof VideoEncoder) {
            thread.beginRecording((VideoEncoder) encoder);
        }
    }

    @Override
    public void onStopped(UMEncoder encoder) {
        VideoRecordThread thread = threadRef.get();
        if (thread != null) {
            thread.exportRecording(encoder.getOutputPath());
        }
    }
}
