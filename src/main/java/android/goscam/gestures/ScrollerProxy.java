package android.goscam.gestures;

import android.content.Context;
import android.widget.OverScroller;

/**
 * The fling scroller of the video view, over the platform OverScroller.
 */
public class ScrollerProxy extends OverScroller {
	public static ScrollerProxy getScroller(Context context) {
		return new ScrollerProxy(context);
	}

	private ScrollerProxy(Context context) {
		super(context);
	}
}
