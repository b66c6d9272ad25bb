/*
 * Captures microphone audio on a background thread and hands each read buffer to a FrameListener.
 * The constructor prepares an 8 kHz mono 16-bit AudioRecord sized to the platform minimum. start
 * launches a RecordLoop that reads until stop clears the shared flag and joins it, and release
 * frees the recorder.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecorder {
	public interface FrameListener {
		public void onFrame(byte[] data, int length);
	}

	private FrameListener listener = null;
	private Thread recordThread = null;
	private volatile boolean recording = false;
	private int bufferSize = 0;
	private AudioRecord recorder = null;
	/**
	 * Allocated only when initRecord succeeds, so a null buffer is how start detects a failed
	 * init.
	 */
	private byte[] buffer = null;

	public AudioRecorder(FrameListener listener) {
		this.listener = listener;
		initRecord();
	}

	/**
	 * A second start while recording, or a start after a failed init, is a no-op.
	 */
	public void start() {
		synchronized (this) {
			if (recording || buffer == null) {
				return;
			}
			recording = true;
			recordThread = new Thread(new RecordLoop());
			recordThread.start();
		}
	}

	public void stop() {
		synchronized (this) {
			if (!recording) {
				return;
			}
			recording = false;
			try {
				recordThread.join();
			} catch (Exception ignored) {
			}
		}
	}

	public void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	public boolean initRecord() {
		int samplerate = 8000;
		int channels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int format = AudioFormat.ENCODING_PCM_16BIT;
		bufferSize = AudioRecord.getMinBufferSize(samplerate, channels, format);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, samplerate, channels, format, bufferSize);
		if (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
			return false;
		}
		buffer = new byte[bufferSize];
		return true;
	}

	class RecordLoop implements Runnable {
		@Override
		public void run() {
			recorder.startRecording();
			while (recording) {
				int cnt = recorder.read(buffer, 0, bufferSize);
				if (cnt == 0) {
					return;
				}

				if (listener != null) {
					// The same buffer is reused on every read, so a listener that keeps the data
					// must copy the first length bytes before returning.
					listener.onFrame(buffer, cnt);
				}
			}
			recorder.stop();
		}
	}
}
