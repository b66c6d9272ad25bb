/*
 * Each setter stores its value in a field and asks for a redraw with postInvalidate, and onDraw
 * paints from whatever the fields hold at that moment: a grey full ring, then a blue arc of
 * progress degrees over it, then the text. The three increment and reset methods all go through
 * setProgress, so its cap holds for them too.
 */
package com.obvetec.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise as the progress grows (360 = full) with a line of text in its
 * middle. Progress and text may be set from any thread; the ring is redrawn on the UI thread.
 */
public class ProgressWheel extends View {
    private static final int FULL = 360;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private volatile int progress;
    private volatile String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        // The 8 is in dp and density turns it into pixels: at density 2 the stroke is 16 px wide.
        rimPaint.setStrokeWidth(8 * density);
        rimPaint.setColor(Color.LTGRAY);
        // Copies style and stroke width from rimPaint, so both arcs have the same thickness and
        // only the colour differs.
        barPaint.set(rimPaint);
        barPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public void resetProgress() {
        setProgress(0);
    }

    public void incrementProgress() {
        incrementProgress(1);
    }

    public void incrementProgress(int amount) {
        // 350 plus 20 gives 370, which setProgress caps to 360.
        setProgress(progress + amount);
    }

    public void setProgress(int degrees) {
        // Only the upper end is capped: 500 is stored as 360, a full ring, and lower values are
        // stored as given.
        progress = Math.min(degrees, FULL);
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        postInvalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so insetting by the full stroke width keeps its
        // outer half inside the view, with half a stroke to spare.
        float inset = rimPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, FULL, false, rimPaint);
        // On a Canvas, angle 0 points to 3 o'clock and angles grow clockwise, so -90 starts the
        // bar at 12 o'clock.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // ascent is negative, so this baseline centres the text: with height 100, ascent -13 and
        // descent 3 it is (100 + 13 - 3) / 2 = 55, and the text spans 42 to 58 around 50.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
