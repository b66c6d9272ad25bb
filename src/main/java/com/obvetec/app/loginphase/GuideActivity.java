/*
 * Runs a first-launch guide as a swipeable pager. onCreate builds one full-screen image page per
 * drawable in pageImageIds and then appends an inflated last page that holds a button. An inline
 * PagerAdapter serves these prebuilt views, and a circle indicator is bound to the pager. Tapping
 * the button opens LoginActivity and finishes the guide.
 */
package com.obvetec.app.loginphase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.widget.CirclePageIndicator;
import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "GuideActivity";

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private TextView pageButton;

    private List<View> pageViews = new ArrayList<View>();
    /**
     * The four entries use the same drawable; the number of image pages follows the array length.
     */
    private final static int[] pageImageIds = {
            R.drawable.welcome,
            R.drawable.welcome,
            R.drawable.welcome,
            R.drawable.welcome
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_guide);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        LayoutInflater inflater = LayoutInflater.from(this);
        // A single params object is shared by every image page so they all fill the pager.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < pageImageIds.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(rl);
            iv.setImageResource(pageImageIds[i]);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews.add(iv);
        }

        // 最后添加带按钮的页面
        View view = inflater.inflate(R.layout.guide_page4, null);
        pageViews.add(view);
        AppLog.logDebug(TAG, "onCreate mViewList=" + pageViews);

        // Pages are never recreated: instantiateItem adds the prebuilt view and returns that view
        // as the page key, destroyItem removes it again, and isViewFromObject therefore only needs
        // an identity check.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // Bound after setAdapter, since the indicator reads its page count from the pager's
        // adapter.
        pageIndicator.setViewPager(viewPager);

        // 进入登录页面
        pageButton = (TextView) view.findViewById(R.id.page_button);
        pageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_button) {
            // Finishing the guide keeps the back button from returning to it from the login
            // screen.
            startActivity(new Intent(GuideActivity.this, LoginActivity.class));
            finish();
        }
    }
}
