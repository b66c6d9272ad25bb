/*
 * Runs a fling of a VideoViewImpl's content. fling() sets the scroller's range from the view's
 * display bounds and scale, then starts it. Each run() reads the scroller's new position, passes
 * the change since the last frame to setTranslateXY, and reposts itself until the scroller stops.
 * mCurrentX and mCurrentY hold the last position, so each frame applies only a step.
 */
package android.uudom.view;

import android.content.Context;
import android.goscam.gestures.GestureDetectorCompat;
import android.goscam.gestures.ScrollerProxy;

/**
 * A Runnable which is used to perform a fling on a VideoViewImpl
 */
class FlingRunnable implements Runnable {

    private final VideoViewImpl view;
    private final ScrollerProxy mScroller;
    private int mCurrentX;
    private int mCurrentY;
    
    public FlingRunnable(VideoViewImpl videoView, Context context) {
    	view = videoView;
        mScroller = ScrollerProxy.getScroller(context);
    }

    public void cancelFling() {
        mScroller.forceFinished(true);
    }

    public void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
        int startX = Math.round(-view.mDisplayRect.left);
        int maxX;
        int minX;
        // An axis may only move when the view is smaller than the bounds. For example, width 400
        // at scale 2 in a 300-wide view gives maxX = 500 and minX = 0. Otherwise the range shrinks
        // to the start point.
        if (((float) viewWidth) < view.mDisplayRect.width()) {
            maxX = Math.round(view.mDisplayRect.width() * view.mCurrentScale - ((float) viewWidth));
            minX = 0;
        } else {
            minX = startX;
            maxX = minX;
        }
        int startY = Math.round( - view.mDisplayRect.top);
        int maxY;
        int minY;
        if (((float) viewHeight) < view.mDisplayRect.height()) {
            maxY = Math.round(view.mDisplayRect.height() * view.mCurrentScale - ((float) viewHeight));
            minY = 0;
        } else {
            minY = startY;
            maxY = minY;
        }
        this.mCurrentX = startX;
        this.mCurrentY = startY;
        // No fling starts when neither axis has room to move.
        if (minX != maxX || minY != maxY) {
            this.mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
        }
    }

    @Override
    public void run() {
        if (mScroller.isFinished()) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            int newX = mScroller.getCurrX();
            int newY = mScroller.getCurrY();
            // Old minus new gives only this frame's step.
            view.setTranslateXY(mCurrentX - newX, mCurrentY - newY);
            mCurrentX = newX;
            mCurrentY = newY;
            // Post On animation
            GestureDetectorCompat.postOnAnimation(this.view, this);
        }
    }
}
