/*
 * Extends ViewPager.OnPageChangeListener without adding members, so implementers supply the same
 * three page callbacks under this name.
 */
package com.obvetec.app.widget;

import android.support.v4.view.ViewPager;

public interface PagerChangeListener extends ViewPager.OnPageChangeListener {

}
