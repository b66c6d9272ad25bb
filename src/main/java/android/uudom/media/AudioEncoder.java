package android.uudom.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.util.Arrays;

import logging.AppLog;

/**
 * The AAC track of a recording: it records the phone's microphone (16-bit mono PCM) while
 * capturing. Without a microphone (no RECORD_AUDIO grant) it encodes silence, so that the muxer,
 * which waits for every track, still writes the video.
 */
final class AudioEncoder extends UMEncoder {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int FRAME_BYTES = 2048;

    AudioEncoder(Muxer muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    @Override
    void startRecording() {
        super.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "AudioCapture").start();
    }

    private void capture() {
        AudioRecord record = openMicrophone();
        byte[] pcm = new byte[FRAME_BYTES];
        try {
            while (capturing && !requestStop) {
                int read;
                if (record != null) {
                    read = record.read(pcm, 0, FRAME_BYTES);
                } else {
                    Arrays.fill(pcm, (byte) 0);
                    read = FRAME_BYTES;
                    Thread.sleep(FRAME_BYTES * 1000L / (SAMPLE_RATE * 2));
                }
                if (read > 0) {
                    encode(pcm, read, System.nanoTime() / 1000);
                    frameAvailableSoon();
                }
            }
        } catch (InterruptedException e) {
            AppLog.warn("audio capture interrupted");
        } finally {
            if (record != null) {
                record.stop();
                record.release();
            }
        }
    }

    private static AudioRecord openMicrophone() {
        try {
            int size = Math.max(FRAME_BYTES * 4, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                record.startRecording();
                return record;
            }
            record.release();
        } catch (RuntimeException e) {
            AppLog.warn("microphone:", e);
        }
        AppLog.warn("no microphone, recording silence");
        return null;
    }
}
