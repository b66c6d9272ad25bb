/*
 * Runs a native audio encoder or decoder on its own thread, fed through a queue. feed appends
 * buffers under this object's monitor, and run creates the native codec, then takes the oldest
 * buffer under the same monitor and passes it to encode or decode with the handle in mCodec.
 * Output returns through onEncodedFrameCallback or onDecodedFrameCallback, which forward it to the
 * callback given at construction, flagged by direction. stopImpl ends the loop, after which run
 * frees the handle.
 */
package android.goscam.media;

import android.content.Context;

import java.util.LinkedList;

public class FaadCodec extends Thread {
	/**
	 * Native codec handle; 0 means none was created, which keeps run from entering its loop.
	 */
	private long mCodec = 0;
	private boolean mIsEncoder = false;
	private boolean mRunning = false;
	/**
	 * Pending input, queued by reference without copying; guarded by this object's monitor in feed
	 * and run.
	 */
	private LinkedList<SimpleBuffer> mBufferList = new LinkedList<FaadCodec.SimpleBuffer>();
	private FaadCodecDataCallback mFaadCodecDataCallback = null;
	private int nSamplesPerSec;
	private int nBitsPerSample;
	private int nChannels;
	
	public FaadCodec(int samplesPerSec, int bitsPerSample, int channels, boolean isEncoder, FaadCodecDataCallback faadCodecDataCallback) {
		super("Faad-" + System.currentTimeMillis());
		mFaadCodecDataCallback = faadCodecDataCallback;
		mIsEncoder = isEncoder;
		nSamplesPerSec = samplesPerSec;
		nBitsPerSample = bitsPerSample;
		nChannels = channels;
	}
	
	@Override
	public synchronized void start() {
		mRunning = false;
		interrupt();
		// mRunning must be true before super.start, otherwise run could read false and exit at
		// once.
		mRunning = true;
		super.start();
	}
	
	public synchronized void feed(byte[] bytes, int len) {
		try {
			mBufferList.addLast(new SimpleBuffer(bytes, len)); 
		} catch (Exception e) { 
		}
	}
	
	public void stopImpl() {
		mRunning = false;
		interrupt();
	}
	
	public boolean isRunning() {
		return mRunning;
	}
	
	@Override
	public final void run() {
		SimpleBuffer sBuffer = null;
		releaseCodec();
		createCodec();
		// Exits when stopImpl clears mRunning, when creation left mCodec at 0, or when an
		// interrupt is seen; interrupted() also clears the flag.
		while (mRunning && mCodec != 0 && !interrupted()) {
			try {
				synchronized (this) {
					sBuffer = mBufferList.removeFirst();
				}
				if (null == sBuffer || null == sBuffer.jBuf) {
					continue;
				}
				
				if (mIsEncoder) {
					encode(mCodec, sBuffer.jBuf, sBuffer.nBufLen);
				} else {
					decode(mCodec, sBuffer.jBuf, sBuffer.nBufLen);
				}
				
			} catch (Exception e) {
				// an empty queue lands here too; back off briefly before polling again
				try {
					e.printStackTrace();
					this.sleep(20);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
			}
		}
		releaseCodec();
	}
	
	private final void createCodec() {
		try {
			if (mIsEncoder) {
				mCodec = newEncoder(nSamplesPerSec, nBitsPerSample, nChannels);
			} else {
				// The decoder takes no channel count, so nChannels only reaches the encoder.
				mCodec = newDecoder(nSamplesPerSec, nBitsPerSample);
			}
		} catch (Exception e) {
			mCodec = 0;
		}
	}
	
	private final void releaseCodec() {
		if (0 == mCodec) {
			return;
		}
		if (mIsEncoder) {
			freeEncoder(mCodec);
		} else {
			freeDecoder(mCodec);
		}
	}
	
	
	private native long newEncoder(int samplesPerSec, int bitsPerSample, int chnnel);
	private native int freeEncoder(long codecHandle);
	private native int encode(long codecHandle, byte[] pBuf, int nBufLen);
	private native long newDecoder(int samplesPerSec, int bitsPerSample);
	private native int freeDecoder(long codecHandle);
	private native int decode(long codecHandle, byte[] pBuf, int nBufLen);
	
	public void onDecodedFrameCallback(byte[] jBuf, int nBufLen) 
	{
		// Decoded output is reported with bIsEncode false; with no callback registered the frame
		// is dropped.
		if (null != mFaadCodecDataCallback) {
			mFaadCodecDataCallback.onFaadCodecDataCallback(jBuf, nBufLen, false);
		}
		
	}
	
	public void onEncodedFrameCallback(byte[] jBuf,int nBufLen)  
	{
		if (null != mFaadCodecDataCallback) {
			mFaadCodecDataCallback.onFaadCodecDataCallback(jBuf, nBufLen, true);
		}
	}
	
	public static native void checkValidApp(Context context);
	
	public static class SimpleBuffer {
		public byte[] jBuf = null;
		public int  nBufLen = 0;
		public SimpleBuffer(byte[] buf, int len) {
			jBuf = buf;
			nBufLen = len;
		}
	}
	
	public interface FaadCodecDataCallback {
		public void onFaadCodecDataCallback(byte[] jBuf, int nBufLen, boolean bIsEncode);
	}
}
