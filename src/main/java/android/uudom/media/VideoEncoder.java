/*
 * Configures the surface-fed H.264 encoder of a recording. Muxer.prepare calls prepare, which
 * builds the format, codec and input surface, and getInputSurface hands that surface out.
 * UMEncoder's thread drains the output into the muxer, and input ends through the codec's own
 * end-of-stream signal.
 */
package android.uudom.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * The H.264 encoder of a recording, fed through its input surface by the render thread.
 */
final class VideoEncoder extends UMEncoder {
    private static final String MIME_TYPE = "video/avc";
    private static final int I_FRAME_INTERVAL_SEC = 1;
    private static final float BITS_PER_PIXEL = 0.25f;

    private final int width;
    private final int height;
    private final int fps;
    private Surface inputSurface;

    VideoEncoder(Muxer muxer, MediaEncoderListener listener, int width, int height, int fps) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // A quarter bit a pixel a frame: 1280x720 at 25 fps gives 0.25 * 25 * 1280 * 720 =
        // 5,760,000 bits a second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BITS_PER_PIXEL * fps * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SEC);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec needs the input surface made after configure and before start.
        inputSurface = mediaCodec.createInputSurface();
        mediaCodec.start();
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    protected void signalEndOfInputStream() {
        // Set first so that drain keeps waiting for the end-of-stream buffer for up to its tries.
        endOfStream = true;
        if (mediaCodec != null) {
            mediaCodec.signalEndOfInputStream();
        }
    }
}
