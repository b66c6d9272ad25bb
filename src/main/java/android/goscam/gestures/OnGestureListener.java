/*
 * Callbacks for drag, fling and pinch-scale gestures, carrying distances, velocities and the scale
 * focus point.
 */
package android.goscam.gestures;

import android.view.MotionEvent;

public interface OnGestureListener {
	void onDrag(MotionEvent e1, float distanceX, float distanceY);
	void onFling(MotionEvent e1, float e1x, float e1y, float velocityX, float velocityY);
	void onScale(float scaleFactor, float fx, float fy);
}
