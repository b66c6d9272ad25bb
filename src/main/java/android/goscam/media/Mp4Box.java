/*
 * Writes audio and video frames into an MP4 file through a native box handle. The constructor
 * creates the file if needed and opens the handle, the write methods number frames with per-track
 * counters and timestamps, and release finishes the box. A handle of -1 means no box: writes then
 * return -1, and they return -2 for a null buffer.
 */
package android.goscam.media;

import debug.Debug;

import java.io.File;
import java.io.IOException;

public class Mp4Box {
	/**
	 * <h1>Mp4Box</h1>
	 * <h2>mp4盒子，将音视频数据打包成mp4格式</h2>
	 * <h3>用法，如：</h3>
	 * <ul>
	 * <li>Mp4Box mbox = new Mp4Box(...);</li>
	 * <li>writeVideoFrame(...);</li>
	 * <li>writeVideoFrame(...);</li>
	 * <li>writeAudioFrame(...);</li>
	 * <li>release();//即将mp4生成了</li>
	 * </ul>
	 * */

	private long nativeHandle = -1L;

	/**
	 * Per-track counters supply the frame index for overloads without one; they increase on every
	 * such call, even when the write is refused.
	 */
	private int videoFrameCount = 0;

	private int audioFrameCount = 0;

	/**
	 * Wall-clock time of the first written frame, in ms; automatic video timestamps are measured
	 * from it.
	 */
	private long startTimeMillis = -1L;

	/**
	 * @param saveMp4FileToPath
	 *            保存文件路径
	 * @param hasAudio
	 *            是否有声音
	 * @param videoWidth
	 *            视频的宽
	 * @param videoHeigth
	 *            视频的高
	 */
	public Mp4Box(String saveMp4FileToPath, boolean hasAudio, int videoWidth,
			int videoHeigth, int fps, int bitrate) {
		super();
		// A null path leaves the handle at -1, so every write returns -1 and release does nothing.
		if (saveMp4FileToPath == null) {
			return;
		}
		File saveMp4PathFile = new File(saveMp4FileToPath);// 要保存mp4的路径
		if (!saveMp4PathFile.exists()) {
			try {
				saveMp4PathFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Debug.error(e);
				// If the file cannot be created, the handle stays -1.
				return;
			}
		}
		// Audio is always stereo at 16000 Hz and 32000 bit/s; only whether audio is present
		// varies.
		int audio = hasAudio ? 1 : 0;
		int channel = 2;// 默认是双声道
		int sampleRate = 16000;// 16000
		int bitRate = 32000;// 32000
		nativeHandle = Mp4Box.newMp4Box(saveMp4FileToPath, videoWidth,
				videoHeigth, fps, bitrate, audio, channel, sampleRate, bitRate);
		videoFrameCount = 0;
		audioFrameCount = 0;
		startTimeMillis = -1;

		Debug.d("newMp4Box=>" + nativeHandle, saveMp4FileToPath, videoWidth,
				videoHeigth, fps, bitrate, "enableAudio:" + hasAudio, "spr=16k,br=32k");
	}

	public void release() {
		if (nativeHandle == -1) {
			return;
		}
		Mp4Box.freeMp4Box(nativeHandle);
		nativeHandle = -1;
	}

	/**
	 * 写入一个音频帧
	 * 
	 * @param buf
	 *            音频帧数据
	 */
	public long writeAudioFrame(byte[] buf, int size, int duration) {
		// Post-increment: the first call writes index 0, the next index 1.
		return writeAudioFrame(buf, size, duration, audioFrameCount++);
	}

	public long writeAudioFrame(byte[] buf, int size, int duration,
			int frameIndex) {
		if (nativeHandle == -1) {
			return -1;
		}
		if (buf == null) {
			return -2;
		}
		if (startTimeMillis == -1) {
			startTimeMillis = System.currentTimeMillis();
		}
		// The full array length is sent as the data size, and duration (ms) is split into the
		// native second and ms positions.
		return Mp4Box.writeOneAudioFrame(nativeHandle, buf, buf.length, duration / 1000,
				duration % 1000, frameIndex);
	}

	/**
	 * 写入一个视频帧
	 * 
	 * @param buf
	 *            视频帧数据
	 * @param isKeyFrame
	 *            是否有关键帧
	 */
	public long writeVideoFrame(byte[] buf, boolean isKeyFrame) {
		long now = System.currentTimeMillis();
		if (startTimeMillis == -1) {
			startTimeMillis = now;
		}
		// The first frame gets 0 s 0 ms; a frame 2350 ms later gets second 2, ms 350.
		int duration = (int) (now - startTimeMillis);
		int second = duration / 1000;
		int ms = duration % 1000;
		return writeVideoFrame(buf, isKeyFrame, second, ms, videoFrameCount++);
	}

	public long writeVideoFrame(byte[] buf, boolean isKeyFrame, int second,
			int ms) {
		return writeVideoFrame(buf, isKeyFrame, second, ms, videoFrameCount++);
	}

	public long writeVideoFrame(byte[] buf, boolean isKeyFrame, int second,
			int ms, int frameIndex) {
		if (nativeHandle == -1) {
			return -1;
		}
		if (buf == null) {
			return -2;
		}
		if (startTimeMillis == -1) {
			startTimeMillis = System.currentTimeMillis();
		}
		// As with audio, the whole array length is sent as the frame size.
		return Mp4Box.writeOneVideoFrame(nativeHandle, buf, buf.length,
				isKeyFrame ? 1 : 0, second, ms, frameIndex);
	}

	private static native long newMp4Box(String mp4Path, int videoWidth,
			int videoHeight, int fps, int bitWidth, int hasAudio, int channel,
			int sampleRate, int bitRate);

	private static native long writeOneAudioFrame(long audioFrameBox,
			byte[] buf, int size, int second, int ms, int index);

	private static native long writeOneVideoFrame(long videoFrameBox,
			byte[] buf, int size, int isKeyFrame, int second, int ms, int index);

	private static native long freeMp4Box(long box);
}
