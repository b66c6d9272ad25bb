/*
 * The final setup screen. It switches the alarm off for the current user, both in DeviceManager
 * and in the flag kept by Utils. It then shows the four setup hint images as swipeable pages with
 * a dot indicator. The Next button opens MainActivity and finishes this screen, and the back key
 * is ignored, so Next is the only way on.
 */
package com.obvetec.app.suitesetupphase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.manager.DeviceManager;

import com.obvetec.app.R;
import com.obvetec.app.mainphase.MainActivity;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class DeviceSetupDoneActivity extends ScBaseActivityWithPopupAcb
		implements View.OnClickListener {
	Button nextButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_setup_done);

		// The action bar is hidden, so there is no up button here either.
		getActionBar().hide();

		deviceStore = DeviceManager.getInstance(this);
		deviceStore.disableAlarm(Utils.getUserId(this));
		String userId = Utils.getUserId(this);
		Utils.setAlarmEnabled(this, userId, false);
		
		nextButton = (Button) findViewById(R.id.btDeviceSetupGuideNext);
		nextButton.setOnClickListener(this);
		
		
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        // One ImageView is built per drawable, in array order, all sharing the same full-size
        // layout params. FIT_START aligns each image to the top-left.
        for (int i = 0; i < setupHitImages.length; i++) {
        	ImageView image = new ImageView(this);
        	image.setLayoutParams(params);
        	image.setImageResource(setupHitImages[i]);
        	image.setScaleType(ImageView.ScaleType.FIT_START);
    		pageViews.add(image);
		}

        ViewPager pager = (ViewPager) findViewById(R.id.viewpager_default);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator_default);

        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The pages are the views themselves, so identity is the match test.
                return view == object;
            }

            // Removed views stay in pageViews, so instantiateItem can add the same view back when
            // its page is reached again.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pageViews.get(position));
                return pageViews.get(position);
            }
        };

        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored here
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btDeviceSetupGuideNext:
				Intent intent = new Intent(this,MainActivity.class);
				startActivity(intent);
				finish();
				break;
		}
	}
	
	DeviceManager deviceStore;
	private List<View> pageViews = new ArrayList<>();

	/**
	 * Page order is door, multi-sensor, socket, then water leak. The page count follows the length
	 * of this array.
	 */
	private static final int[] setupHitImages = {
		R.drawable.door_setup_hit,
			R.drawable.multi_sensor_setup_hit,
			R.drawable.socket_setup_hit,
			R.drawable.water_setup_hit
	};

}
