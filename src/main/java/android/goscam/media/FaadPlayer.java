/*
 * Plays decoded audio. post hands encoded bytes to a FaadCodec decoder set for 16000 Hz and 16
 * bits, and its output arrives through onFaadCodecDataCallback, which appends it to mBufferList.
 * run takes frames from that list and writes them to a streaming AudioTrack until mRunning goes
 * false. The first 512 KiB of posted input and of decoded output are also copied to files under
 * /sdcard. start launches the codec thread before this one, and stopImpl stops both.
 */
package android.goscam.media;

import android.goscam.dbg.dbg;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class FaadPlayer extends Thread implements FaadCodec.FaadCodecDataCallback {
	private FaadCodec mFaadCodec = null;
	/**
	 * Volatile because stopImpl clears it from another thread while run polls it.
	 */
	private volatile boolean mRunning = false;
	private MyAudioTrack audioTrack = null;
	private FileOutputStream mAacOutStream = null;
	private FileOutputStream mPcmOutStream = null;
	/**
	 * -1 means the dump file has not been opened yet; once opened the count stays at or above 0,
	 * so a closed file is never reopened.
	 */
	private int mAacOutStreamCount = -1;
	private int mPcmOutStreamCount = -1;
	private LinkedList<FaadCodec.SimpleBuffer> mBufferList = new LinkedList<FaadCodec.SimpleBuffer>();
	
	public FaadPlayer() {
		super("FaadPlayer:" + System.currentTimeMillis());
		mFaadCodec = new FaadCodec(16000, 16, 2, false, this);
		// Playback settings match the decoder: 16000 Hz, stereo, 16-bit PCM.
		audioTrack = new MyAudioTrack(16000, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
	}
	
	@Override
	public synchronized void start() {
		mFaadCodec.start();
		super.start();
	}
	
	public void post(byte[] bytes, int len) {
		if (mAacOutStreamCount == -1 && null == mAacOutStream)
		{
			try
			{	
				File f = new File("/sdcard/faad-out.aac");
				if(f.exists())
					f.delete();
				
				f.createNewFile();
				
				mAacOutStream = new FileOutputStream(f);
				mAacOutStreamCount = 0;
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				dbg.e(e);
			} catch (IOException e) {
				e.printStackTrace();
				dbg.e(e);
			}
						
		}
		
		try 
		{
			if(null != mAacOutStream)
			{
				mAacOutStream.write(bytes, 0, len);
				mAacOutStreamCount += len;
				// 512 KiB is 524288 bytes: with posts of 4000 bytes the file closes on the 132nd
				// post, when the count reaches 528000.
				if (mAacOutStreamCount >= 512 * 1024) {
					mAacOutStream.close();
					mAacOutStream = null;
					dbg.e("mAacOutStreamCount====>"+mAacOutStreamCount);
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
		if (audioTrack != null)
			mFaadCodec.feed(bytes, len);
	}
	
	public void stopImpl() {
		mFaadCodec.stopImpl();
		mRunning = false;
		try {
			// Waits for run to leave its loop and release the AudioTrack; the codec thread is only
			// signalled, not joined.
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		mRunning = true;
		// The track is created on this thread, so the thread that writes to it also makes and
		// releases it.
		audioTrack.init();
		while (mRunning) {
			FaadCodec.SimpleBuffer sBuf = null;
			try {
				synchronized (mBufferList) {
					sBuf = mBufferList.removeFirst();
				}
			} catch (Exception e) {
			}
			// An empty list makes removeFirst throw, leaving sBuf null, and the loop retries at
			// once.
			if (null == sBuf) {
				continue;
			}
			
			if (mPcmOutStreamCount == -1  &&  mPcmOutStream == null)
			{
				try
				{	
					File f = new File("/sdcard/faad-out.pcm");
					if(f.exists())
						f.delete();
					
					f.createNewFile();
					
					mPcmOutStream = new FileOutputStream(f);
					mPcmOutStreamCount = 0;
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					dbg.e(e);
				} catch (IOException e) {
					e.printStackTrace();
					dbg.e(e);
				}
							
			}
			
			try 
			{
				if(null != mPcmOutStream)
				{
					mPcmOutStream.write(sBuf.jBuf, 0, sBuf.nBufLen);
					mPcmOutStreamCount += sBuf.nBufLen;
					if (mPcmOutStreamCount >= 512 * 1024) {
						mPcmOutStream.close();
						mPcmOutStream = null;
						dbg.e("mPcmOutStreamCount====>"+mPcmOutStreamCount);
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try 
			{
				int pos = 0;
				int status = 0;
				// write the frame in chunks until all of it is played or a write fails
				while (true) {
					Thread.sleep(0);
					
					if (status < 0) {
						break;
					}
					
					pos += status;
					
					
					if (pos >= sBuf.nBufLen || audioTrack == null) break;
					
					// For a 4096-byte frame, a first write returning 3000 moves pos to 3000, the
					// next writes the remaining 1096, and pos reaching 4096 ends the loop; a
					// negative status stops the frame early.
					status = audioTrack.playAudioTrack(sBuf.jBuf, pos, sBuf.nBufLen - pos);
				}
				
				
			} catch(Exception e) {
				
			}
		}
		
		audioTrack.release();
	}

	@Override
	public void onFaadCodecDataCallback(byte[] jBuf, int nBufLen,
			boolean bIsEncode) {
		if (mBufferList != null) {
			// Called from the codec's output path; this lock pairs with the one in run.
			synchronized (mBufferList) {
				mBufferList.add(new FaadCodec.SimpleBuffer(jBuf, nBufLen));
			}
		}
	}
	
	public class MyAudioTrack
	{
		AudioTrack 		mAudioTrack;
		int				mFrequency;
		int				mChannel;
		int				mSampBit;
		
		public MyAudioTrack(int mFrequency, int mChannel, int mSampBit) {
			super();
			this.mFrequency = mFrequency;
			this.mChannel = mChannel;
			this.mSampBit = mSampBit;
		}
		
		public    void      init()
		{
			release();
			
			int      nBufLen   =     AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit);
			mAudioTrack        =     new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency, 
					           mChannel, mSampBit, nBufLen, AudioTrack.MODE_STREAM);
			mAudioTrack.play();
		}
		
		public    void      release()
		{
			if(mAudioTrack != null)
			{
				mAudioTrack.stop();
				mAudioTrack.release();
			}
		}
		
		public    int      playAudioTrack(byte[] b,int iOffsetInBytes,int iSizeInBytes)
		{			
			// Returns -1 for a missing or empty array, and also when write throws, which the
			// caller's loop treats as a stop.
			if(b == null || b.length == 0)
				return  -1;
			
			int   iRet  = -1;
			
			try {
				iRet = mAudioTrack.write(b, iOffsetInBytes, iSizeInBytes);
			}
			catch(Exception e) {
				dbg.i("catch exception...");
			}
			
			return  iRet;
		}
		public int  getPrimePlaySize ()
		{
			return AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit) * 2;
		}
	}
}
