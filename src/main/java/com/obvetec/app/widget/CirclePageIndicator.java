package com.obvetec.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import me.relex.circleindicator.CircleIndicator;

/**
 * The pager's page dots; CircleIndicator does the work.
 */
public class CirclePageIndicator extends CircleIndicator {

    /**
     * Inflated only from layout XML; no constructor taking just a Context is declared.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
