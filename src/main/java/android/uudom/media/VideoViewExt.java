/*
 * Shows decoded video on a SurfaceView by handing rendering, recording, photos and view transforms
 * to a VideoRecordThread that exists only from surfaceCreated to surfaceDestroyed. The surface
 * callbacks build, start and stop that thread. A Choreographer frame callback feeds it one
 * timestamp per display frame for as long as it has a render handler. Most public methods check
 * mRenderThread for null and forward to it, so they do nothing or return false while no surface
 * exists. Ratio, frame rate, record method and the recording flag are also kept in fields, which
 * the getters read back.
 */
package android.uudom.media;

import android.annotation.TargetApi;
import android.content.Context;
import com.tutk.IOTC.AVFrame;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import logging.AppLog;

public class VideoViewExt extends SurfaceView implements Choreographer.FrameCallback, SurfaceHolder.Callback {
    private static int count;
    /**
     * Non-null only from surfaceCreated until surfaceDestroyed, so every forwarding method checks
     * it before use.
     */
    private VideoRecordThread mRenderThread;
    /**
     * Read when each render thread is built, wrapped in an ActivityHandlerWrapper;
     * setActivityHandlerCallback also passes it to a thread that is already running.
     */
    ActivityHandlerCallback mActivityHandlerCallback;
    /**
     * Last ratio set; setRatio sends it to the thread as the old value before replacing it.
     */
    VideoRatio mRatio = VideoRatio.VR_1280x720;
    // Video frame rate
    private int mFps = 25;
    // Selects which record method to use
    @SuppressWarnings("javadoc")
	int mSelectedRecordMethod = RECMETHOD_DRAW_TWICE;
    @SuppressWarnings("javadoc")
	boolean mRecordingEnabled = false;
    boolean mBlitFramebufferAllowed = false;
    OnTakePhotoCallback mTakePhotoCallback;
    OnVideoRecorderCallback mOnVideoRecorderCallback;
    
    /**
     * The decoder state in effect: true while the soft decode surface is visible, otherwise the
     * last value given to setSoftDecoderEnabled.
     */
    boolean mIsSoftDecoderEnabled = true;
    /**
     * Last requested value, kept so it can be restored when the soft decode surface is hidden
     * again.
     */
    private boolean mIsSoftDecoderEnabledLatest = true;
    boolean mIsSoftDecSurfaceVisible = false;
    
    /**
     * Only written by its setter and logged by onResume within this class.
     */
    String mLastSenceFilePath;
    
    public VideoViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoViewExt(context, attrs, defStyle, 0);
    }
    public VideoViewExt(Context context) {
		super(context, null);
		initVideoViewExt(context, null, 0, 0);
	}
    public VideoViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoViewExt(context, attrs, 0, 0);
	}
    
    private void initVideoViewExt(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    	// Registers for surface events only; the render thread is not made until surfaceCreated
    	// arrives.
    	getHolder().addCallback(this);
    	updateControls();
    }
    
    /** Records by drawing twice. This is the default. */
	public static final int RECMETHOD_DRAW_TWICE = 0;
	/** Records with framebuffer object. */
	public static final int RECMETHOD_FBO = 1;
	/** Records with glBlitFramebuffer(). */
	public static final int RECMETHOD_BLIT_FRAMEBUFFER = 2;
	
    final void setBlitFramebufferAllowed(boolean blit) {
		mBlitFramebufferAllowed = blit;
	}
    final void updateControls() {
    	// View.post queues the runnable on the UI thread, so the controls update later on that
    	// thread rather than inside the caller.
    	Runnable uictl = new UpdateControlsRunnable(this);
        post(uictl);
    }
    
    public void clean() {
    	// Does nothing before a surface exists or after it is destroyed.
    	if(mRenderThread != null) {
    		mRenderThread.postShowLoading();
    	}
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLog.info("surfaceCreated holder="+holder);
        // A fresh thread is built on every surface creation and gets the activity callback as it
        // stands at this moment.
        mRenderThread = new VideoRecordThread(getContext(), this, getHolder(),
        		                             new ActivityHandlerWrapper(mActivityHandlerCallback),
        		                             CurtainConditionFragment.getDisplayRefreshNsec(getContext()));
        mRenderThread.setName("surface-render-th");
        mRenderThread.start();
        // requestStart is sent only after waitUntilReady returns. Keep this order so the request
        // goes to a thread that has started.
        mRenderThread.waitUntilReady();
        mRenderThread.requestStart();
        AppLog.info("====>surface created...ready to render");
        // Starts the per-frame chain that doFrame keeps re-posting.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppLog.info("surfaceChanged fmt=" + format + " size=" + width + "x" + height +
                " holder=" + holder);
        // Relies on surfaceCreated having set mRenderThread, since SurfaceHolder reports
        // surfaceChanged only after surfaceCreated.
        mRenderThread.sendSizeMessage(format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLog.info("surfaceDestroyed holder="+holder);
        try {
			// Blocks the UI thread until the render thread ends; an interrupt while waiting is
			// rethrown as an unchecked exception.
			mRenderThread.stopAndJoin();
		} catch (InterruptedException e) {
			throw new RuntimeException("join was interrupted", e);
		}
		// From here every forwarding method becomes a no-op, and the recording flag is reset so
		// the next surface starts without recording.
		mRenderThread = null;
		mRecordingEnabled = false;
		Choreographer.getInstance().removeFrameCallback(this);
        AppLog.info("surfaceDestroyed complete");
    }
	
    /**
	 * Handles toggle-recording button.
	 */
	public void clickToggleRecording(View unused, String path) {
		clickToggleRecording(unused, path, true);
	}
	/**
	 * Handles toggle-recording button.
	 */
	public void clickToggleRecording(View unused,String path, boolean forceMediaMuxer) {
    	AppLog.info("clickToggleRecording");
		// Returns before the flag flips, so a click while the thread or its handler is missing
		// leaves the recording state unchanged.
		if (mRenderThread == null || mRenderThread.getRenderHandler() == null) {
			return;
		}	// not yet started
		// The flag flips before updateControls and setRecordingState, so both see the new value;
		// for example false becomes true, and the thread is told to record to the given path.
		mRecordingEnabled = !mRecordingEnabled;
		updateControls();
		mRenderThread.setRecordingState(mRecordingEnabled, path, forceMediaMuxer);
	}
	
	public void clickToggleRecording(String path) {
		clickToggleRecording(null, path, true);
	}
	
	/**
	 * Indicates whether recording or not.
	 */
	public boolean isRecordingEnabled() {
		return mRecordingEnabled;
	}
	
	public boolean isBlitFramebufferAllowed() {
		return mBlitFramebufferAllowed;
	}
	/**
	 * Gets whether to use MediaCodec muxer.
	 */
	public boolean isUsingMediaCodecMuxer() {
		// With no render thread this reports false.
		if(mRenderThread != null) {
			return mRenderThread.isGlRecording();
		} else {
			return false;
		}
	}
	/**
	 * Sets whether to use the MediaCodec muxer.
	 */
	public void setUseMediaCodecMuxer(boolean useMediaCodec) {
		if(mRenderThread != null) {
			mRenderThread.setGlRecording(useMediaCodec);
		}
	}
	
    public boolean isSoftDecSurfaceVisible() {
		return mIsSoftDecSurfaceVisible;
	}
    
    public boolean isSoftDecoderEnabled() {
		return mIsSoftDecoderEnabled;
	}
    
    public void setSoftDecSurfaceVisible(boolean v) {
    	// Showing the surface forces the decoder on, and hiding it restores the last request. For
    	// example, setSoftDecoderEnabled(false) then setSoftDecSurfaceVisible(true) gives true,
    	// and setSoftDecSurfaceVisible(false) brings it back to false.
    	mIsSoftDecoderEnabled = v ? true : mIsSoftDecoderEnabledLatest;
		mIsSoftDecSurfaceVisible = v;
	}
    
    public void setSoftDecoderEnabled(boolean enabled) {
		mIsSoftDecoderEnabledLatest = enabled;
		// Visibility wins over the request: while the surface is visible, passing false is only
		// remembered and the decoder stays on.
		mIsSoftDecoderEnabled = mIsSoftDecSurfaceVisible || mIsSoftDecoderEnabledLatest;
	}
    
    /**
	 * Handles set-record-method button.
	 * @param mode One of the RECMETHOD_ constants.
	 */
	public void setRecordMethod(int mode) {
		// Stored even without a thread, so getRecordMethod still returns it.
		mSelectedRecordMethod = mode;
		AppLog.info("Selected rec mode " + mSelectedRecordMethod);
		if(mRenderThread != null)
			mRenderThread.setRecordMethod(mSelectedRecordMethod);
	}
	/**
	 * Gets current record method.
	 */
	public int getRecordMethod() {
		return mSelectedRecordMethod;
	}
	
    /**
	 * Handles flip button.
	 */
	public void toggleFlipMode() {
		if(mRenderThread != null)
			mRenderThread.flipViewport();
	}
	/**
	 * Handles mirror button.
	 */
	public void toggleMirrorMode() {
	    if(mRenderThread != null)
            mRenderThread.mirrorViewport();
	}
	/** Sets the video aspect ratio. */
	public void setRatio(VideoRatio ratio) {
		// Null is ignored. The thread gets the previous ratio and the new one before the field is
		// overwritten.
		if(ratio == null)
			return;
		if(mRenderThread != null)
		    mRenderThread.onRatioChanged(mRatio, ratio);
		mRatio = ratio;
	}
	public void setVideoFramePerSecond(int fps) {
		// Non-positive values become 25 and values of 60 or more become 60: 0 gives 25, 90 gives
		// 60, 30 stays 30.
		if(fps <= 0)
			fps = 25;
		else if(fps >= 60)
			fps = 60;
		if(mRenderThread != null)
			mRenderThread.updateFrameRate(mFps, fps);
		mFps = fps;
	}
	@Override
	public void doFrame(long frameTimeNanos) {
		if(mRenderThread == null)
			return;
		// Re-posts only while the thread has a render handler, so the chain ends by itself once
		// the handler is gone; this frame's timestamp is still posted.
		if (mRenderThread.getRenderHandler() != null) {
			Choreographer.getInstance().postFrameCallback(this);
		}
		mRenderThread.postTimestamp(frameTimeNanos);
	}
	
	public boolean takePhoto(String fileName) {
		// Without a surface no photo is taken and the caller gets false.
		if(mRenderThread == null) {
			AppLog.warn("===================render thread null");
			return false;
		}
		return mRenderThread.takePhotoTo(fileName);
	}
	
	public boolean setTranslateXY(float tx, float ty) {
		if (mRenderThread == null) return false;
		return mRenderThread.translateBy(tx, ty);
	}
	public boolean setInnerScale(float sc) {
		if (mRenderThread == null) return false;
		return mRenderThread.setTouchScale(sc);
	}
	
	public boolean transLeft() {
        if (mRenderThread == null) return false;
        return mRenderThread.moveLeft();
    }
    public boolean transRight() {
    	if (mRenderThread == null) return false;
    	return mRenderThread.moveRight();
    }
    public boolean transUp() {
    	if (mRenderThread == null) return false;
    	return mRenderThread.moveUp();
    }
    public boolean transDown() {
    	if (mRenderThread == null) return false;
    	return mRenderThread.moveDown();
    }
    
    /**
	 * Sets the callback that receives render state updates.
	 * @param callback
	 */
	public void setActivityHandlerCallback(ActivityHandlerCallback callback) {
		mActivityHandlerCallback = callback;
		// A thread that is already running receives the new callback as well.
		if(mRenderThread != null) {
			mRenderThread.setActivityCallback(mActivityHandlerCallback);
		}
	}
	public void setOnTakePhotoCallback(OnTakePhotoCallback callback) {
		mTakePhotoCallback = callback;
	}
	public void setOnVideoRecorderCallback(OnVideoRecorderCallback mOnVideoRecorderCallback) {
		this.mOnVideoRecorderCallback = mOnVideoRecorderCallback;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void disableHardwareAcc() {
		// Puts this view on a software layer, so the view is no longer drawn with hardware
		// acceleration.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	public void onResume() {
		AppLog.info("onResume hooking choreographer");
		// This may post with no thread. doFrame then returns without re-posting, and
		// surfaceCreated starts the chain again. A running chain is removed first, so that a
		// second onResume does not start a second one.
		Choreographer.getInstance().removeFrameCallback(this);
		Choreographer.getInstance().postFrameCallback(this);
		if(mRenderThread != null)
			AppLog.info("onResume re-hooking choreographer: mLastSenceFilePath="+mLastSenceFilePath);
		updateControls();
	}
	public void onPause() {
		AppLog.info("onPause unhooking choreographer");
		if(mRenderThread != null) {
			// The thread is told before the frame callback is removed, while it still exists.
			mRenderThread.catchLastSence();
		}
		Choreographer.getInstance().removeFrameCallback(this);
	}
	public void release() {
		AppLog.error("===================> release....");
		mTakePhotoCallback = null;
		mOnVideoRecorderCallback = null;
		// Once removed, surface events no longer reach this view, so surfaceCreated stops building
		// render threads for it.
		getHolder().removeCallback(this);
	}
	public void setLastSenceFilePath(String path) {
		AppLog.warn("===>lastSenceFilePath="+path);
		mLastSenceFilePath = path;
	}
	
	public void writePCMFrame(byte[] buff, int len) {
		if(mRenderThread != null)
			mRenderThread.feedRawFrame(buff, len);
	}
	
	public void displayAVFrame(AVFrame vfrm) {
		if (mRenderThread != null) {
			// Frames are forwarded only while a render thread exists; otherwise they are ignored.
			mRenderThread.enqueueFrame(vfrm);
		}
	}
	
	@Deprecated
	public void displayH264Frame(byte[] vfrm, int len, boolean vd, int s, int e, int type) {
		if (mRenderThread != null) {
			mRenderThread.onVideoFrame(vfrm, len, vd, s, e, type);
		}
	}

	/**
	 * Receives render state updates.
	 */
	public interface ActivityHandlerCallback {
		/**
		 * Reports the frame rate.
		 * @param fps
		 * @param notUsed
		 */
		void handleUpdateFps(int fps, int notUsed);
		/**
		 * Reports the GLES version.
		 * @param ver
		 */
		void handleShowGlesVersion(int ver);
		/**
		 * Should update toggle buttons.
		 * @param running
		 * @param method Current record method.
		 * @param continus
		 */
		void updateControls(boolean running, int method, boolean continus);
	}
}
