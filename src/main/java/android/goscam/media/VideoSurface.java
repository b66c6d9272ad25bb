/*
 * Declares a video view built on VideoViewImpl that also takes the gesture, double-tap and
 * global-layout listener roles. Both constructors route through one shared initialiser, so setup
 * placed there runs whether the view is created in code or inflated from attributes.
 */
package android.goscam.media;

import android.content.Context;
import android.goscam.gestures.OnGestureListener;
import android.util.AttributeSet;
import android.uudom.view.VideoViewImpl;
import android.view.GestureDetector;
import android.view.ViewTreeObserver;

/**
 * 视频渲染Surface.
 *
 */
public class VideoSurface extends VideoViewImpl
					implements 
									OnGestureListener,
									GestureDetector.OnDoubleTapListener,
									ViewTreeObserver.OnGlobalLayoutListener {

	public VideoSurface(Context context) {
		super(context);
		initVideoSurface(context, null);
	}

	public VideoSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoSurface(context, attrs);
	}
	
	private void initVideoSurface(Context context, AttributeSet attrs) {
		
	}
}
