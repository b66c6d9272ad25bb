package android.uudom.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

/**
 * Writes the MP4 file of a recording through MediaMuxer. Each encoder registers itself when it is
 * made; prepare, startRecording and stopRecording go to all of them. The muxer starts once every
 * encoder has added its track, and stops and is released once every encoder has ended.
 */
final class Muxer {
    private final String outputPath;
    private final MediaMuxer mediaMuxer;
    /**
     * start and stop count against this list's size, so every encoder must be registered before
     * any adds its track.
     */
    private final List<UMEncoder> encoders = new ArrayList<>();
    private int startedCount;
    private int stoppedCount;
    private boolean started;

    Muxer(String path) throws IOException {
        outputPath = path;
        mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    String getOutputPath() {
        return outputPath;
    }

    void addEncoder(UMEncoder encoder) {
        encoders.add(encoder);
    }

    void prepare() throws IOException {
        for (UMEncoder encoder : encoders) {
            encoder.prepare();
        }
    }

    void startRecording() {
        for (UMEncoder encoder : encoders) {
            encoder.startRecording();
        }
    }

    void stopRecording() {
        for (UMEncoder encoder : encoders) {
            encoder.stopRecording();
        }
    }

    synchronized boolean isStarted() {
        return started;
    }

    /**
     * MediaMuxer takes tracks only before it starts.
     */
    synchronized int addTrack(MediaFormat format) {
        return mediaMuxer.addTrack(format);
    }

    /** An encoder's track is added; the last one starts the muxer. */
    synchronized boolean start() {
        startedCount++;
        // With a video and an audio encoder, the second call starts the muxer; later calls only
        // return true.
        if (startedCount == encoders.size()) {
            mediaMuxer.start();
            started = true;
            // Wakes the encoders waiting in waitForMuxer.
            notifyAll();
        }
        return started;
    }

    /** An encoder has ended; returns true when it was the last, the file then being complete. */
    synchronized boolean stop() {
        stoppedCount++;
        // Earlier encoders return false; only the last one stops and releases.
        if (stoppedCount < encoders.size()) {
            return false;
        }
        try {
            // A muxer that never started is released without stop, since MediaMuxer.stop throws
            // then.
            if (started) {
                mediaMuxer.stop();
            }
        } catch (IllegalStateException e) {
            AppLog.error("muxer stop:", e);
        }
        mediaMuxer.release();
        // From here writeSampleData drops every sample.
        started = false;
        notifyAll();
        return true;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples before start or after release are dropped.
        if (started) {
            mediaMuxer.writeSampleData(track, data, info);
        }
    }
}
