package com.obvetec.app.mainphase.add.recipe.condition;

import android.support.v4.view.ViewPager;

/**
 * A marker type for pager page indicators, which follow the pager's page changes; it adds no methods.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
