/*
 * State shared by the touch methods is startY, ready and refreshing. onInterceptTouchEvent records
 * the finger's start on DOWN and takes over the gesture once a MOVE goes down past the touch slop
 * while the content cannot scroll further up. onTouchEvent then drags content and header through
 * moveTo, reports the distance, and on release either opens for refreshing or springs back to 0.
 * setRefreshing drives the same moveTo, so code and finger place the views the same way.
 */
package com.obvetec.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-down layout around one scrolling view: pulling the view down while it is at its top moves
 * it down and shows the header view above it; released past the trigger distance, it stays open
 * and tells onRefresh, until setRefreshing(false) closes it.
 */
public class SuperSwipeRefreshLayout extends FrameLayout {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullReady(boolean readyToPull);
    }

    private final int touchSlop;
    private final int triggerDistance;
    private View header;
    private OnPullRefreshListener listener;
    private float startY;
    private boolean ready;
    private boolean refreshing;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels: at density 3 the pull must reach 192 px.
        triggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        header.setVisibility(GONE);
        // Index 0 keeps the content as the last child, which content() relies on.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        moveTo(refreshing ? triggerDistance : 0);
    }

    /** The scrolling view: the last child, the header being added before it. */
    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            return false;
        }
        // canScrollVertically(-1) being false means the content is already at its top, so a
        // downward pull cannot be a scroll.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listener != null
                && ev.getY() - startY > touchSlop && !content().canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || listener == null) {
            // While open, or with nobody to tell, touches reaching this layout are used up without
            // moving anything.
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the DOWN point, so the slop is part of the distance: a 100 px pull
                // gives 100, and a finger back above its start gives 0.
                int distance = (int) Math.max(0, ev.getY() - startY);
                moveTo(distance);
                listener.onPullDistance(distance);
                // ready flips only when the distance crosses the trigger, so onPullReady fires
                // once per crossing: with a 192 px trigger, 150, 200, 250 calls it only at 200.
                if (ready != distance >= triggerDistance) {
                    ready = !ready;
                    listener.onPullReady(ready);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ready) {
                    ready = false;
                    // Parks the content at triggerDistance with the header shown, until
                    // setRefreshing(false) moves it back to 0.
                    setRefreshing(true);
                    listener.onRefresh();
                } else {
                    moveTo(0);
                }
                break;
        }
        return true;
    }

    private void moveTo(int distance) {
        content().setTranslationY(distance);
        if (header != null) {
            header.setVisibility(distance > 0 ? VISIBLE : GONE);
            // Puts the header's bottom edge at the content's new top: height 120 and distance 192
            // give 72.
            header.setTranslationY(distance - header.getHeight());
        }
    }
}
