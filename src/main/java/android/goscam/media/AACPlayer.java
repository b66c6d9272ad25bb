package android.goscam.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;

/**
 * Plays an AAC stream of ADTS frames (a camera's audio) through the platform's AAC decoder and an
 * AudioTrack. play() blocks until the stream ends or stop() is called.
 */
public class AACPlayer {

	private static final String MIME = "audio/mp4a-latm";

	private static final int[] SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };

	private static final long TIMEOUT_US = 10000;

	/** AudioTrack buffer, in ms */
	private final int audioBufferCapacityMs;

	/** how much decoded audio is written to the AudioTrack at most in one go, in ms */
	private final int decodeBufferCapacityMs;

	private final AACPlayerCallback callback;

	private volatile boolean stopped;

	private float leftVolume = 1f;

	private float rightVolume = 1f;

	private AudioTrack audioTrack;

	public AACPlayer(int audioBufferCapacityMs, int decodeBufferCapacityMs, AACPlayerCallback callback) {
		this.audioBufferCapacityMs = audioBufferCapacityMs;
		this.decodeBufferCapacityMs = decodeBufferCapacityMs;
		this.callback = callback;
	}

	public void play(InputStream input) throws IOException {
		stopped = false;
		// started before the first frame: the caller feeds the stream once the player runs
		if (callback != null) {
			callback.playerStarted();
		}
		DataInputStream in = new DataInputStream(input);
		byte[] header = new byte[7];
		MediaCodec codec = null;
		int sampleRate = 0;
		int channels = 0;
		try {
			while (!stopped) {
				try {
					in.readFully(header);
				} catch (EOFException e) {
					break;
				}
				if ((header[0] & 0xff) != 0xff || (header[1] & 0xf0) != 0xf0) {
					throw new IOException("not an ADTS frame");
				}
				int length = (header[3] & 0x03) << 11 | (header[4] & 0xff) << 3 | (header[5] & 0xe0) >> 5;
				byte[] frame = new byte[length];
				System.arraycopy(header, 0, frame, 0, 7);
				in.readFully(frame, 7, length - 7);
				if (codec == null) {
					sampleRate = SAMPLE_RATES[(header[2] >> 2) & 0x0f];
					channels = (header[2] & 0x01) << 2 | (header[3] & 0xc0) >> 6;
					codec = startDecoder(sampleRate, channels);
					startTrack(sampleRate, channels);
				}
				decode(codec, frame, sampleRate * channels * 2 * decodeBufferCapacityMs / 1000);
			}
			if (callback != null) {
				callback.playerStopped(0);
			}
		} catch (InterruptedIOException e) {
			if (callback != null) {
				callback.playerInterrupted();
			}
		} catch (IOException | RuntimeException e) {
			if (callback != null) {
				callback.playerException(e);
			}
			throw e;
		} finally {
			if (codec != null) {
				codec.stop();
				codec.release();
			}
			synchronized (this) {
				if (audioTrack != null) {
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
			}
		}
	}

	public void stop() {
		stopped = true;
	}

	public synchronized void setStereoVolume(float left, float right) {
		leftVolume = left;
		rightVolume = right;
		if (audioTrack != null) {
			audioTrack.setStereoVolume(left, right);
		}
	}

	private MediaCodec startDecoder(int sampleRate, int channels) throws IOException {
		MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channels);
		format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
		MediaCodec codec = MediaCodec.createDecoderByType(MIME);
		codec.configure(format, null, null, 0);
		codec.start();
		return codec;
	}

	private synchronized void startTrack(int sampleRate, int channels) {
		int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		int size = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT),
				sampleRate * channels * 2 * audioBufferCapacityMs / 1000);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, size,
				AudioTrack.MODE_STREAM);
		audioTrack.setStereoVolume(leftVolume, rightVolume);
		if (callback != null) {
			callback.playerAudioTrackCreated(audioTrack);
		}
		audioTrack.play();
	}

	/**
	 * Queues one frame and writes the PCM the decoder has ready, at most maxChunk bytes a write.
	 */
	private void decode(MediaCodec codec, byte[] frame, int maxChunk) {
		boolean queued = false;
		while (!queued && !stopped) {
			int in = codec.dequeueInputBuffer(TIMEOUT_US);
			if (in >= 0) {
				ByteBuffer buffer = codec.getInputBuffer(in);
				buffer.clear();
				buffer.put(frame);
				codec.queueInputBuffer(in, 0, frame.length, 0, 0);
				queued = true;
			}
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int out;
			while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
				ByteBuffer buffer = codec.getOutputBuffer(out);
				byte[] pcm = new byte[info.size];
				buffer.position(info.offset);
				buffer.get(pcm);
				codec.releaseOutputBuffer(out, false);
				for (int offset = 0; offset < pcm.length; offset += maxChunk) {
					audioTrack.write(pcm, offset, Math.min(maxChunk, pcm.length - offset));
				}
				if (callback != null) {
					callback.playerPCMFeedBuffer(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING, audioBufferCapacityMs, pcm.length);
				}
			}
		}
	}
}
