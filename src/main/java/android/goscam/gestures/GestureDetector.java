/*
 * Contract for a detector that takes touch events and reports gestures to a listener.
 */
package android.goscam.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	void setOnGestureListener(OnGestureListener listener);
	boolean onTouchEvent(MotionEvent event);
	
	boolean isScaling();
}
