package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ViewBadger library's BadgeView (not served): a small text badge placed in a
 * layout, with the members its callers use under the names they call, a() to show it and b() to
 * hide it. Its look comes from the layout that holds it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the badge. */
    public void a() {
        setVisibility(VISIBLE);
    }

    /** Hides the badge. */
    public void b() {
        setVisibility(GONE);
    }
}
