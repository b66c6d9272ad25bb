package com.obvetec.app.mainphase.add.recipe.condition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page titles above a ViewPager: the current page's title in the middle, the titles of the
 * pages beside it at the edges, and a footer line that, in the Triangle style, points at the
 * current title. The titles are the adapter's getPageTitle.
 */
public class TitlePageIndicator extends View implements PageIndicator {

    public enum IndicatorStyle {
        Triangle
    }

    private static final int CURRENT_COLOR = Color.rgb(0x21, 0x21, 0x21);
    private static final int SIDE_COLOR = Color.rgb(0x8A, 0x8A, 0x8A);
    private static final int FOOTER_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ViewPager viewPager;
    private int currentPage;
    /**
     * Null draws the footer line alone.
     */
    private IndicatorStyle footerIndicatorStyle;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(15 * density);
        footerPaint.setColor(FOOTER_COLOR);
        footerPaint.setStrokeWidth(2 * density);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public void setFooterIndicatorStyle(IndicatorStyle style) {
        footerIndicatorStyle = style;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (textPaint.getFontSpacing() + 20 * density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        float width = getWidth();
        float footerY = getHeight() - density;
        canvas.drawLine(0, footerY, width, footerY, footerPaint);
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        float baseline = 8 * density - textPaint.ascent();
        float margin = 8 * density;
        textPaint.setColor(SIDE_COLOR);
        if (currentPage > 0) {
            canvas.drawText(title(adapter, currentPage - 1), margin, baseline, textPaint);
        }
        if (currentPage < adapter.getCount() - 1) {
            String next = title(adapter, currentPage + 1);
            canvas.drawText(next, width - margin - textPaint.measureText(next), baseline, textPaint);
        }
        String current = title(adapter, currentPage);
        textPaint.setColor(CURRENT_COLOR);
        canvas.drawText(current, (width - textPaint.measureText(current)) / 2, baseline, textPaint);
        if (footerIndicatorStyle == IndicatorStyle.Triangle) {
            float half = 6 * density;
            Path triangle = new Path();
            triangle.moveTo(width / 2 - half, footerY);
            triangle.lineTo(width / 2 + half, footerY);
            triangle.lineTo(width / 2, footerY - half);
            triangle.close();
            canvas.drawPath(triangle, footerPaint);
        }
    }

    private static String title(PagerAdapter adapter, int position) {
        CharSequence title = adapter.getPageTitle(position);
        return title != null ? title.toString() : "";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
