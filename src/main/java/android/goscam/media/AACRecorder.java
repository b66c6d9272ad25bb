/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a worker thread, passes each read buffer
 * to an AACEncoder and hands the encoded frames to an AACRecorderCallback. The single enum
 * constant holds all state, so start and stop act on one shared recorder. start launches run on a
 * new thread, and stop clears the recording flag and interrupts that thread, which ends the read
 * loop and releases the recorder and encoder. The callback receives start, then frames, then stop.
 */
package android.goscam.media;

import logging.Log;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * single Instance pcmRecorder
 */
public enum AACRecorder implements Runnable {
	/**
	 * Created with no callback, so setCallback must be called before start for any events to be
	 * delivered.
	 */
	api(null);
	
	private Lock lock = new ReentrantLock();

	private boolean recording = false;
	private boolean dumpToFile = false;
	private Thread workerThread;
	private AACEncoder encoder;
	private AudioRecord audioRecord;
	private AACRecorderCallback callback;

	AACRecorder(AACRecorderCallback callback) {
		this.callback = callback;
	}

	public boolean isRecording() {
		return recording;
	}
	
	@Override
	public void run() {
        FileOutputStream outputStream = null;
		// A run that finds the lock held returns at once without recording or firing callbacks.
		if (lock.tryLock()) {
			Log.debug ("recorder create an encoder.");
			
			// optionally dump the raw PCM data to a file
			if (dumpToFile) {
				File f = new File("/sdcard/recorder.pcm");
				if(f.exists()) {
					f.delete();
				}
				try {
					f.createNewFile();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				try {
					outputStream = new FileOutputStream(f);
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
				}
			}

			try {
				encoder =new AACEncoder();
				Log.debug ("recorder.encoder.init");
				int b = encoder.init(16000, 1);
				Log.debug ("init="+b);
			
				int sampleRate = 16000;
				int minBuffPreset = AudioRecord.getMinBufferSize (sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				int preset = 2048;
				// The buffer is at least 2048 bytes: a reported minimum of 1280 becomes 2048,
				// while 4096 is kept.
				int minBuffSize = minBuffPreset < preset ? preset : minBuffPreset;
				Log.debug ("minBuffPreset="+minBuffPreset, "minBuffSize="+minBuffSize);
				byte[] audioData = new byte[preset];

				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 
								sampleRate,
								AudioFormat.CHANNEL_IN_MONO,
								AudioFormat.ENCODING_PCM_16BIT,
								minBuffSize);
				audioRecord.startRecording();
				recording = true;
				if (callback != null) {
					callback.onAACStreamStart();
				}
				
				while (recording && !Thread.currentThread().isInterrupted()) {
					// Each read asks for 2048 bytes, which is 1024 mono 16-bit samples, or 64 ms
					// at 16000 Hz.
					int iRet = audioRecord.read(audioData, 0, 2048);
					if(dumpToFile) {
						if(outputStream != null) {
							try {
								outputStream.write(audioData, 0, iRet);
							} catch (Exception e2) {
							}
						}
					}
					byte[] aacFrame = encoder.encode(audioData);
					// Frames are passed on only when the read returned data, and exceptions from
					// the callback are printed so the loop keeps running.
					if (iRet > 0) {
						try {
							if (callback != null) {
								callback.onAACFrameOutput(aacFrame);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				recording = false;
				audioRecord.stop();
				audioRecord.release();
				encoder.free();

				if(dumpToFile) {
					outputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				recording = false;
				Log.info ("start recorder failed: "+e);
			} finally {
				// The stop event fires after unlocking, whether the run succeeded or failed.
				lock.unlock();
				if (callback != null) {
					callback.onAACStreamStop();
				}
				Log.info ("recorder stop!!!");				
			}
		}
	}

	public synchronized void setCallback(AACRecorderCallback cb) {
		this.callback = cb;
	}

	public void start() {
		if (recording) {
			Log.warn("recorder has already been running.");
			return;
		}
		try {
			workerThread = new Thread(this);
			workerThread.start();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void stop() {
		recording = false;
		Log.warn ("recorder stoping.");

		try {
			if (workerThread == null)
				return;
			workerThread.interrupt();
			workerThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
