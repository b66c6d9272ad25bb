/*
 * Displays video on a SurfaceView by handing drawing, recording, photos and viewport changes to a
 * GlRenderThread that lives only between surfaceCreated and surfaceDestroyed. On creation the view
 * starts the thread, waits for it, passes the stored record method and requests GL setup. On
 * destruction it stops and joins the thread. A Choreographer frame callback posts one timestamp
 * per display frame while the thread has a handler. Other public methods forward to the thread
 * when one exists and otherwise do nothing or return false.
 */
package android.uudom.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import logging.AppLog;

/**
 * Surface view that renders frames on a GL thread and can record them.
 */
public class VideoViewExtBak extends SurfaceView implements Choreographer.FrameCallback, SurfaceHolder.Callback {
    /**
     * Set only between surfaceCreated and surfaceDestroyed; every forwarding method checks it for
     * null.
     */
    private GlRenderThread renderThread;
    /**
     * Wrapped in an ActivityHandlerWrapperBak whenever a new render thread is built.
     */
    ActivityHandlerCallback activityHandlerCallback;
    /**
     * Previous ratio, handed to the thread as the old value when setRatio changes it.
     */
    VideoRatio ratio = VideoRatio.VR_1280x720;
    // Video frame rate
    private int fps = 25;
    // Selects which record method to use
    @SuppressWarnings("javadoc")
	int selectedRecordMethod = RECMETHOD_DRAW_TWICE;
    @SuppressWarnings("javadoc")
	boolean recordingEnabled = false;
    boolean blitFramebufferAllowed = false;
    OnTakePhotoCallback takePhotoCallback;
    OnVideoRecorderCallback recorderCallback;
    
    String lastSenceFilePath;
    
    public VideoViewExtBak(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoViewExtBak(context, attrs, defStyle, 0);
    }
    public VideoViewExtBak(Context context) {
		super(context, null);
		initVideoViewExtBak(context, null, 0, 0);
	}
    public VideoViewExtBak(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoViewExtBak(context, attrs, 0, 0);
	}
    
    private void initVideoViewExtBak(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    	// Only registers for surface events; no thread exists until surfaceCreated.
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
		this.blitFramebufferAllowed = blit;
	}
    final void updateControls() {
    	Runnable uictl = new UpdateControlsRunnableBak(this);
        // View.post runs the runnable later on the UI thread instead of inside the caller.
        post(uictl);
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLog.info("surfaceCreated holder="+holder);
        // A new thread is built on each surface creation, with the activity callback current at
        // this moment.
        renderThread = new GlRenderThread(getContext(), this, getHolder(),
        		                             new ActivityHandlerWrapperBak(activityHandlerCallback),
        		                             CurtainConditionFragment.getDisplayRefreshNsec(getContext()));
        renderThread.setName("RecordFBO GL render");
        renderThread.start();
        // Waits until the thread is ready, so the calls below reach a started thread.
        renderThread.waitReady();
        // Each new thread gets the stored record method before GL setup is requested, so a choice
        // made with no surface still applies.
        renderThread.setRecordMethod(selectedRecordMethod);
        renderThread.requestGlSetup();
        AppLog.info("====>surface created...ready to render");
        Choreographer.getInstance().postFrameCallback(this);
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppLog.info("surfaceChanged fmt=" + format + " size=" + width + "x" + height +
                " holder=" + holder);
        // Relies on surfaceCreated having set renderThread, since SurfaceHolder reports changes
        // only after creation.
        renderThread.viewportChanged(format, width, height);
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLog.info("surfaceDestroyed holder="+holder);
        try {
			// Blocks until the render thread ends; an interrupt is rethrown unchecked.
			renderThread.quitAndJoin();
		} catch (InterruptedException e) {
			throw new RuntimeException("join was interrupted", e);
		}
		// Later calls become no-ops, and recording is reset so the next surface starts without it.
		renderThread = null;
		recordingEnabled = false;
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
		// Returns before flipping, so clicks before the thread has a handler leave the state
		// unchanged.
		if (renderThread == null || renderThread.getHandler() == null) {
			return;
		}	// not yet started
		// Flipped first so the posted control update and setRecording both see the new value.
		recordingEnabled = !recordingEnabled;
		updateControls();
		renderThread.setRecording(recordingEnabled, path, forceMediaMuxer);
	}
	
	public void clickToggleRecording(String path) {
		clickToggleRecording(null, path, true);
	}
	
	/**
	 * Indicates whether recording or not.
	 */
	public boolean isRecordingEnabled() {
		return recordingEnabled;
	}
	
	public boolean isBlitFramebufferAllowed() {
		return blitFramebufferAllowed;
	}
    
    /**
	 * Handles set-record-method button.
	 * @param mode One of the RECMETHOD_ constants.
	 */
	public void setRecordMethod(int mode) {
		// Stored first so a thread created later in surfaceCreated also receives it.
		selectedRecordMethod = mode;
		AppLog.info("Selected rec mode " + selectedRecordMethod);
		if(renderThread != null)
			renderThread.changeRecordMethod(selectedRecordMethod);
	}
	/**
	 * Gets current record method.
	 */
	public int getRecordMethod() {
		return selectedRecordMethod;
	}
	
    /**
	 * Handles flip button.
	 */
	public void toggleFlipMode() {
		if(renderThread != null)
			renderThread.toggleFlip();
	}
	/**
	 * Handles mirror button.
	 */
	public void toggleMirrorMode() {
	    if(renderThread != null)
            renderThread.toggleMirror();
	}
	/** Sets the video aspect ratio. */
	public void setRatio(VideoRatio ratio) {
		// Null is ignored; the thread gets the old and new ratio before the field changes.
		if(ratio == null)
			return;
		if(renderThread != null)
		    renderThread.onRatioChanged(this.ratio, ratio);
		this.ratio = ratio;
	}
	public void setVideoFramePerSecond(int fps) {
		// Non-positive values become 25 and values of 60 or more become 60, e.g. -1 gives 25 and
		// 120 gives 60.
		if(fps <= 0)
			fps = 25;
		else if(fps >= 60)
			fps = 60;
		if(renderThread != null)
			renderThread.updateFrameRate(this.fps, fps);
		this.fps = fps;
	}
	@Override
	public void doFrame(long frameTimeNanos) {
		if(renderThread == null)
			return;
		// Re-posts only while the thread has a handler, so the chain stops by itself once it has
		// none.
		if (renderThread.getHandler() != null) {
			Choreographer.getInstance().postFrameCallback(this);
		}
		renderThread.postTimestamp(frameTimeNanos);
	}
	
	public boolean takePhoto(String fileName) {
		if(renderThread == null) {
			AppLog.warn("===================render thread null");
			return false;
		}
		return renderThread.takePhotoTo(fileName);
	}
	
	/**
	 * Sets the callback that receives render state updates.
	 * @param callback
	 */
	public void setActivityHandlerCallback(ActivityHandlerCallback callback) {
		activityHandlerCallback = callback;
		// A running thread also gets the new callback.
		if(renderThread != null) {
			renderThread.setActivityCallback(activityHandlerCallback);
		}
	}
	public void setOnTakePhotoCallback(OnTakePhotoCallback callback) {
		takePhotoCallback = callback;
	}
	public void setOnVideoRecorderCallback(OnVideoRecorderCallback recorderCallow) {
		recorderCallback = recorderCallow;
	}
	
	public void onResume() {
		// With no thread, doFrame returns without re-posting, so the chain restarts only from
		// surfaceCreated.
		Choreographer.getInstance().postFrameCallback(this);
		if(renderThread != null)
			AppLog.info("onResume re-hooking choreographer: mLastSenceFilePath="+lastSenceFilePath);
		updateControls();
	}
	public void onPause() {
		AppLog.info("onPause unhooking choreographer");
		if(renderThread != null) {
			renderThread.saveLastScene();
		}
		Choreographer.getInstance().removeFrameCallback(this);
	}
	public void release() {
		AppLog.error("===================> release....");
		takePhotoCallback = null;
		recorderCallback = null;
		// Surface events stop reaching this view, so no later render thread is built.
		getHolder().removeCallback(this);
	}
	public void setLastSenceFilePath(String path) {
		AppLog.warn("===>lastSenceFilePath="+path);
		lastSenceFilePath = path;
	}
	
	public void displayH264Frame(byte[] vfrm, int len, boolean vd, int s, int e) {
		// Frames are forwarded only while a render thread exists; otherwise they are ignored.
		if(renderThread != null)
			renderThread.onVideoFrame(vfrm, len, vd, s, e);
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
