package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the expandable-layout library's ExpandableRelativeLayout (not served), with the
 * obfuscated members its callers use: a() toggles the layout between open (shown) and closed
 * (gone), with no animation, and tells the listener set by setListener. It starts open.
 */
public class ExpandableRelativeLayout extends RelativeLayout {
    private a_2 listener;

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(a_2 listener) {
        this.listener = listener;
    }

    /** Toggles: an open layout closes, a closed one opens. */
    public void a() {
        boolean open = getVisibility() != VISIBLE;
        if (listener != null) {
            listener.a();
        }
        setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            if (open) {
                listener.c();
            } else {
                listener.d();
            }
            listener.b();
        }
    }
}
