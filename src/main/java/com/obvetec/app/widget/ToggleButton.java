package com.obvetec.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a knob. A click flips it and tells the listener;
 * toggleOn/toggleOff and setToggleOn/setToggleOff only set the state, so binding a list row or a
 * settings page sends nothing.
 */
public class ToggleButton extends View {

    public interface OnToggleListener {
        void onToggle(boolean on);
    }

    private boolean on;
    private OnToggleListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, touches never reach performClick and the switch never flips.
        setClickable(true);
    }

    public void setOnToggleChanged(OnToggleListener listener) {
        this.listener = listener;
    }

    public void toggleOn() {
        setToggleOn();
    }

    public void toggleOff() {
        setToggleOff();
    }

    public void setToggleOn() {
        on = true;
        invalidate();
    }

    public void setToggleOff() {
        on = false;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The state flips and redraws before the listener runs, so the listener sees the new
        // state. super.performClick then runs any OnClickListener.
        on = !on;
        invalidate();
        if (listener != null) {
            listener.onToggle(on);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height fully rounds the track's ends. The knob is 3 px smaller than that radius
        // and sits at the right end when on.
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(on ? 0xFF4CAF50 : 0xFFBDBDBD);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(on ? getWidth() - radius : radius, radius, radius - 3, paint);
    }
}
