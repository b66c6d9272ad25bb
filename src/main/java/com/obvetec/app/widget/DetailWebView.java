package com.obvetec.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin bar along its top that shows how far the page has loaded.
 */
public class DetailWebView extends WebView {
    private final ProgressBar progressBar;

    public DetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // AbsoluteLayout params pin the bar to the WebView's top-left corner, full width and 6 px
        // tall (pixels, not dp).
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressBar);
    }

    /**
     * The bar hides once the page is complete (100).
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // Any value below 100 shows the bar again, so the next page load brings it back.
        progressBar.setVisibility(progress < 100 ? VISIBLE : GONE);
    }
}
