package android.uudom.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

import logging.AppLog;

/**
 * The hardware H.264 decoder of the live view: Annex-B access units in, pictures rendered into the
 * output Surface (the TEXTURE_H264 program's). The codec is made at the first frame, sized by the
 * frame or else by the view's ratio, and made again after a release or a ratio change. Frames come
 * from the feeding thread while release and ratio changes come from others, hence synchronized.
 */
final class HwDecoder {
    private static final String MIME_TYPE = "video/avc";
    /**
     * With no free input buffer after 10 ms, the frame is dropped.
     */
    private static final long INPUT_TIMEOUT_US = 10000;

    private final Surface output;
    private final int fps;
    private VideoRatio ratio;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private long frameCount;
    private boolean rendered;

    HwDecoder(VideoViewExt view, Surface output, GLProgram program, int fps, int viewWidth, int viewHeight) {
        this.output = output;
        // A zero or negative fps would divide by zero in the timestamps, so 25 is used instead.
        this.fps = fps > 0 ? fps : 25;
        // Without a view, and with no size in the frame, the codec is 1280x720.
        ratio = view != null ? view.mRatio : VideoRatio.VR_1280x720;
        AppLog.debug("HwDecoder fps=" + this.fps, "view=" + viewWidth + "x" + viewHeight, "ratio=" + ratio);
    }

    /**
     * Queues len bytes of data (the buffer may be longer) and renders what the codec has ready.
     * Returns true once the decoder has rendered a picture.
     */
    synchronized boolean decodeFrame(byte[] data, int len, int width, int height) {
        try {
            if (codec == null) {
                // A frame's own size wins; a zero or negative one falls back to the ratio's.
                start(width > 0 ? width : (int) ratio.WIDTH, height > 0 ? height : (int) ratio.HEIGHT);
            }
            int in = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
            if (in >= 0) {
                ByteBuffer buffer = codec.getInputBuffers()[in];
                buffer.clear();
                buffer.put(data, 0, len);
                // Timestamps come from the frame count: at 25 fps, frame 50 gets 2,000,000 us.
                codec.queueInputBuffer(in, 0, len, frameCount++ * 1000000L / fps, 0);
            }
            int out;
            // Takes every ready output without waiting; format and buffer-change notices are
            // passed over.
            while ((out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (out >= 0) {
                    // true renders the picture into the output Surface.
                    codec.releaseOutputBuffer(out, true);
                    rendered = true;
                }
            }
        } catch (Exception e) {
            AppLog.error("decodeFrame:", e);
            // Any failure drops the codec, so this returns false and the next frame starts a new
            // one.
            release();
        }
        return rendered;
    }

    private void start(int width, int height) throws Exception {
        AppLog.info("HwDecoder start " + width + "x" + height);
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        codec = MediaCodec.createDecoderByType(MIME_TYPE);
        codec.configure(format, output, null, 0);
        codec.start();
        // Timestamps restart at zero with each codec.
        frameCount = 0;
    }

    synchronized void release() {
        if (codec != null) {
            try {
                // A failed stop is only logged, so release still runs.
                codec.stop();
            } catch (Exception e) {
                AppLog.warn("HwDecoder stop:", e);
            }
            codec.release();
            codec = null;
        }
        // Stays false until a new codec renders.
        rendered = false;
    }

    /** The next frame makes a codec of the new size. */
    synchronized void onRatioChanged(VideoRatio last, VideoRatio current) {
        ratio = current;
        release();
    }
}
