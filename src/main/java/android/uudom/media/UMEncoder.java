package android.uudom.media;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

import logging.AppLog;

/**
 * A recording encoder: a MediaCodec drained on its own thread into the Muxer it registers with.
 * frameAvailableSoon asks for a drain; stopRecording ends the input, drains to the end of stream and
 * releases the codec.
 */
abstract class UMEncoder implements Runnable {
    interface MediaEncoderListener {
        /** The codec is configured and started (on the thread that called Muxer.prepare). */
        void onPrepared(UMEncoder encoder);

        /** The last encoder of its muxer has ended: the file is complete. */
        void onStopped(UMEncoder encoder);
    }

    /**
     * Each wait for an input or output buffer lasts 10 ms.
     */
    private static final long TIMEOUT_US = 10000;
    /** Tries of 10 ms each to wait for the end-of-stream buffer. */
    private static final int EOS_TRIES = 100;

    /**
     * Guards capturing, requestStop and requestDrain, and wakes the encoder thread.
     */
    protected final Object sync = new Object();
    protected final Muxer muxer;
    protected final MediaEncoderListener listener;
    protected MediaCodec mediaCodec;
    protected volatile boolean capturing;
    protected volatile boolean requestStop;
    protected volatile boolean endOfStream;
    /**
     * Pending drain requests; each one runs one drain pass.
     */
    private int requestDrain;
    /**
     * -1 until the output format is known; samples before that are not written.
     */
    private int trackIndex = -1;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    UMEncoder(Muxer muxer, MediaEncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        // Registered before the thread starts so the muxer counts this encoder; the thread then
        // waits for a drain or stop request.
        muxer.addEncoder(this);
        new Thread(this, getClass().getSimpleName()).start();
    }

    abstract void prepare() throws IOException;

    String getOutputPath() {
        return muxer.getOutputPath();
    }

    void startRecording() {
        synchronized (sync) {
            capturing = true;
            // Clears an earlier stop so frameAvailableSoon accepts frames again.
            requestStop = false;
            sync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (sync) {
            requestStop = true;
            sync.notifyAll();
        }
    }

    /** New input is there or coming: drain the codec. Returns false when not capturing. */
    boolean frameAvailableSoon() {
        synchronized (sync) {
            // Frames after a stop request start no drain.
            if (!capturing || requestStop) {
                return false;
            }
            requestDrain++;
            sync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        while (true) {
            boolean stop;
            synchronized (sync) {
                // Waits for a stop or drain request and loops against spurious wake-ups.
                while (!requestStop && requestDrain == 0) {
                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Read under the lock; the drain below still runs first, so pending output is
                // written before the end of stream.
                stop = requestStop;
                if (requestDrain > 0) {
                    requestDrain--;
                }
            }
            drain();
            if (stop) {
                // Ends the input, then drains until the end-of-stream buffer or EOS_TRIES empty
                // waits, then releases.
                signalEndOfInputStream();
                drain();
                release();
                return;
            }
        }
    }

    /** Queues an empty end-of-stream input; the video encoder, fed by its surface, overrides it. */
    protected void signalEndOfInputStream() {
        endOfStream = true;
        // Zero length makes encode queue the end-of-stream flag; times are in microseconds, as
        // MediaCodec expects.
        encode(null, 0, System.nanoTime() / 1000);
    }

    /**
     * Queues length bytes of input, in as many of the codec's input buffers as they fill (none:
     * end of stream); what finds no free buffer is dropped.
     */
    protected void encode(byte[] buffer, int length, long presentationTimeUs) {
        // Read once because the encoder thread nulls the field on release; a codec released
        // meanwhile throws IllegalStateException, which is caught below.
        MediaCodec codec = mediaCodec;
        if (codec == null) {
            return;
        }
        try {
            int offset = 0;
            do {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index < 0) {
                    // With no free buffer in 10 ms, the rest of this input is dropped.
                    return;
                }
                ByteBuffer input = codec.getInputBuffers()[index];
                input.clear();
                // Large input is split: 8192 bytes into 4096-byte buffers takes two passes.
                int size = Math.min(length - offset, input.remaining());
                // Length 0 queues an empty buffer flagged end of stream.
                if (size <= 0) {
                    codec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    return;
                }
                input.put(buffer, offset, size);
                codec.queueInputBuffer(index, 0, size, presentationTimeUs, 0);
                offset += size;
            } while (offset < length);
        } catch (IllegalStateException e) {
            AppLog.warn(getClass().getSimpleName() + " input after release:", e);
        }
    }

    private void drain() {
        if (mediaCodec == null) {
            return;
        }
        // Output buffers come by array and are fetched again on INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] outputs = mediaCodec.getOutputBuffers();
        int tries = 0;
        while (true) {
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Before end of stream, one empty wait ends the pass; after it, up to EOS_TRIES
                // waits, about 1 s, are allowed for the final buffer.
                if (!endOfStream || ++tries > EOS_TRIES) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputs = mediaCodec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format arrives once, before the first sample, and gives this encoder's
                // track.
                trackIndex = muxer.addTrack(mediaCodec.getOutputFormat());
                // Blocks this thread until every encoder has its track or a stop is requested.
                waitForMuxer();
            } else if (index >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec-specific data already travels in the track's format, so it is not
                    // written as a sample.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && trackIndex >= 0) {
                    muxer.writeSampleData(trackIndex, outputs[index], bufferInfo);
                }
                // Every dequeued buffer goes back, written or not, or the codec runs out of output
                // buffers.
                mediaCodec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** Until every encoder of the muxer has its track, or the recording ends. */
    private void waitForMuxer() {
        synchronized (muxer) {
            // Counts this encoder's track; the last one starts the muxer.
            muxer.start();
            // Polls every 100 ms as well as waking on notifyAll.
            while (!muxer.isStarted() && !requestStop) {
                try {
                    muxer.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void release() {
        // Later frameAvailableSoon calls return false.
        capturing = false;
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (IllegalStateException e) {
                AppLog.warn(getClass().getSimpleName() + " stop:", e);
            }
            mediaCodec.release();
            mediaCodec = null;
        }
        // Each encoder counts down the muxer once; only the last one's listener hears onStopped.
        if (muxer.stop() && listener != null) {
            listener.onStopped(this);
        }
    }
}
