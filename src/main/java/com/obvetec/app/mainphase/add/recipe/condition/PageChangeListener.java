package com.obvetec.app.mainphase.add.recipe.condition;

import android.support.v4.view.ViewPager;

/**
 * A marker type for pager page listeners; it adds no methods.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
