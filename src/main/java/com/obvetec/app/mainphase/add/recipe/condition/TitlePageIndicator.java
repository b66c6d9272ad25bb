package com.obvetec.app.mainphase.add.recipe.condition;

import android.content.Context;
import android.util.AttributeSet;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * The page titles above a ViewPager, one tab a page; SmartTabLayout does the work. The titles are
 * the adapter's getPageTitle.
 */
public class TitlePageIndicator extends SmartTabLayout implements PageIndicator {

    /**
     * Triangle is the only style, and setFooterIndicatorStyle ignores it.
     */
    public enum IndicatorStyle {
        Triangle
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * SmartTabLayout draws its own indicator line, whatever the style.
     */
    public void setFooterIndicatorStyle(IndicatorStyle style) {
    }

    /**
     * Left empty because SmartTabLayout follows the pager it is given, so the PageIndicator
     * listener methods need do nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
