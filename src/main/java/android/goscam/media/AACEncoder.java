/*
 * Adapts a native AAC encoder to AudioRecorder.AudioEncoder: init, per-frame encode and free
 * delegate straight to native methods, and the init and free return codes are only logged. Callers
 * should initialise before encoding and free afterwards.
 */
package android.goscam.media;

import logging.AppLog;

import android.app.Application;

public class AACEncoder implements AudioRecorder.AudioEncoder {

	public static native void checkValidApp(Application app);
	public native int init(int rate, int channel);

	@Override
	public void initAudioEncoder(int sampleRate, int sampleBit, int channel) {
		// note that it ignore the sampleBit parameter
		int ret = init(sampleRate, channel);
		AppLog.log("aac-encoder-init-ret=" + ret);
	}
	
	public native byte[] encode(byte[] pcm);
	
	@Override
	public byte[] encodePCMFrame(byte[] pcm) {
		return encode(pcm);
	}

	public native int free();

	@Override
	public void freeAudioEncoder() {
		int ret = free();
		AppLog.log("aac-encoder-free-ret=" + ret);

	}

	@Override
	public AudioRecorder.AudioCodec getCodec() {
		return AudioRecorder.AudioCodec.AAC;
	}
}
