/*
 * Wraps a native H.264 decoder handle held as a long. The constructor creates it through
 * newDecoder2, decode passes buffer bytes and a VoutFrame to decoderNal, and release frees it.
 * While the handle is -1, decode returns -1 without a native call.
 */
package android.goscam.media;

import debug.Debug;

import android.app.Application;

public class H264Decoder {
	private long codec = -1L;

	@Deprecated
	public H264Decoder() {
		this(0, 0);
	}

	public H264Decoder(int video_w, int video_h) {
		codec = H264Decoder.newDecoder2(video_w,video_h);
		Debug.d("codec=" + codec);
	}

	public int decode(byte[] buf, int size, VoutFrame frame) {
		if (codec == -1) {
			return -1;
		}
		// The frame's resolution array is passed separately so the native side can report the
		// decoded size into it.
		return H264Decoder.decoderNal(codec, buf, size, frame,	frame.resolution);
	}
	
	public int decode(byte[] buf,VoutFrame frame){
		if (codec == -1) {
			return -1;
		}
		return	decode(buf, buf.length, frame);
	}
	/**
	 * The handle is reset afterwards, so calling release twice frees it only once.
	 */
	public void release(){
		if(codec != -1L){
			H264Decoder.freeDecoder(codec);
			codec = -1L;
		}
	}
	public static native void checkValidApp(Application app);

	private static native int freeDecoder(long codec);

	@Deprecated
	private static native long newDecoder();

	private static native long newDecoder2(int video_w, int video_h);

	private static native int decoderNal(long codec, byte[] in, int insize,
			VoutFrame frame, int[] resolution);
}
