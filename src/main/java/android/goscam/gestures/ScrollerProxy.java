package android.goscam.gestures;

import android.content.Context;
import android.widget.OverScroller;

/**
 * The fling scroller of the video view, over the platform OverScroller.
 */
public class ScrollerProxy {
	private final OverScroller scroller;

	public static ScrollerProxy getScroller(Context context) {
		return new ScrollerProxy(context);
	}

	private ScrollerProxy(Context context) {
		scroller = new OverScroller(context);
	}

	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}

	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
			int maxY, int overX, int overY) {
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
	}

	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

	public boolean isFinished() {
		return scroller.isFinished();
	}

	public int getCurrX() {
		return scroller.getCurrX();
	}

	public int getCurrY() {
		return scroller.getCurrY();
	}
}
