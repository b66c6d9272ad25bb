/*
 * Plays audio frames on a background thread. start launches a PlaybackLoop that opens an 8 kHz
 * mono 16-bit streaming AudioTrack, then repeatedly polls the FrameQueue and writes each frame.
 * This continues until stop clears the shared playing flag and joins the thread.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
	private FrameQueue frameSource = null;
	/**
	 * Volatile because the playback thread reads it on each pass while start and stop change it
	 * from the caller's thread.
	 */
	private volatile boolean playing = false;
	private Thread playerThread = null;
	private AudioTrack track = null;

	public AudioPlayer(FrameQueue frameSource) {
		this.frameSource = frameSource;
	}

	public boolean start() {
		synchronized (this) {
			if (this.playing) {
				return true;
			}

			playing = true;
			playerThread = new Thread(new PlaybackLoop());
			playerThread.start();
			return true;
		}
	}

	public void stop() {
		synchronized (this) {
			if (playing && playerThread != null) {
				playing = false;
				try {
					// Joining makes stop wait until the loop has stopped and released the track,
					// so a following start opens a fresh one.
					playerThread.join();
				} catch (Exception ignored) {
				}
				playerThread = null;
			}
		}
	}

	public boolean prepareTrack() {
		int sampleRate = 8000;
		int channels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int format = AudioFormat.ENCODING_PCM_16BIT;
		int BUFFER_SIZE = AudioTrack.getMinBufferSize(sampleRate, channels, format);
		if (BUFFER_SIZE == AudioTrack.ERROR_BAD_VALUE || BUFFER_SIZE == AudioTrack.ERROR) {
			return false;
		}
		try {
			// Doubling the minimum size lets the track queue more than one minimum buffer of
			// samples.
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, format, BUFFER_SIZE * 2,
					AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		track.play();
		return true;
	}

	class PlaybackLoop implements Runnable {
		@Override
		public void run() {
			if (!prepareTrack()) {
				return;
			}
			while (playing) {
				AudioFrame frame = frameSource.poll();
				if (frame == null) {
					try {
						// An empty queue is polled again every 10 ms instead of blocking.
						Thread.sleep(10);
					} catch (Exception ignored) {
						track.stop();
						return;
					}
					continue;
				}
				track.write(frame.data, 0, frame.header.length);
			}
			track.stop();
			track.release();
			track = null;
		}
	}
}
