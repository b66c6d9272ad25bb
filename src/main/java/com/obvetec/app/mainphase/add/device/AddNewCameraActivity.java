/*
 * Runs the two-step camera setup inside one screen: it reads the camera ID and device type from
 * the launching intent, shows the setup guide fragment, and swaps in the Wi-Fi fragment when the
 * guide calls onNext2. When the Wi-Fi fragment calls onWifiSetupNext, it hands the camera ID,
 * Wi-Fi name, password and device type to CameraSetupResultActivity. A connectivity receiver lives
 * from onCreate to onDestroy and forwards network changes to the Wi-Fi fragment once that fragment
 * exists.
 */
package com.obvetec.app.mainphase.add.device;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivity;
import com.obvetec.app.util.Utils;

public class AddNewCameraActivity extends ScBaseActivity implements
		CameraSetupGuideFragment.OnCameraGuideNextListener,
		CameraWifiSetupFragment.OnWifiSetupNextListener {

	ActionBar actionBar;
	/**
	 * 摄像头ID
	 */
	String cameraId;
	/**
	 * 设备类型
	 * 12: 网络云台摄像机
	 */
	int deviceType = 0;
	/**
	 * Stays null until onNext2 runs, so notifyNetworkChanged drops any network change that arrives
	 * before then.
	 */
	CameraWifiSetupFragment cameraWifiFragment;
	ConnectivityReceiver connectivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();

		setContentView(R.layout.activity_add_new_camera);

		// 获取摄像头ID
		Intent intent = getIntent();
		if (intent != null) {
			// Either extra may be absent: cameraId then stays null and deviceType falls back to 0,
			// and both are passed on unchanged to the later steps.
			cameraId = intent.getStringExtra(AddNewCameraQRScanActivity.KEY_CAMERA_ID);
			deviceType = intent.getIntExtra("key_device_type", 0);// 从上一个页面传递过来
		}

		CameraSetupGuideFragment fragment = new CameraSetupGuideFragment();
		Bundle args = new Bundle();
		// The guide fragment gets the device type under the same "key_device_type" key that this
		// activity reads and that the next activity receives.
		args.putInt("key_device_type", deviceType);
		fragment.setArguments(args);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// The last two animations only play when a back-stack entry is popped, and neither
		// transaction in this activity adds one.
		fragmentTransaction.setCustomAnimations(
				R.animator.fragment_slide_left_enter,
				R.animator.fragment_slide_left_exit,
				R.animator.fragment_slide_right_enter,
				R.animator.fragment_slide_right_exit);
		fragmentTransaction.add(R.id.fragment_container, fragment);
		fragmentTransaction.commit();

		connectivityReceiver = new ConnectivityReceiver();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy, so the pair must stay in these two
		// callbacks to avoid leaking the receiver.
		registerReceiver(connectivityReceiver, filter);
	}

	private void setupActionBar() {
		actionBar = getActionBar();
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_with_one_button, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(actionBarView, params);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		ImageButton backBtn = ((ImageButton) actionBarView
				.findViewById(R.id.actionbar_left));
		backBtn.setImageResource(R.drawable.cross_icon);

		TextView title = ((TextView) actionBarView
				.findViewById(R.id.actionbar_title));
		title.setText(R.string.setup_camera);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	@Override
	public void onNext2() {
		cameraWifiFragment = new CameraWifiSetupFragment();

		Bundle args = new Bundle();
		args.putString(AddNewCameraQRScanActivity.KEY_CAMERA_ID, cameraId);
		cameraWifiFragment.setArguments(args);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(
				R.animator.fragment_slide_left_enter,
				R.animator.fragment_slide_left_exit,
				R.animator.fragment_slide_right_enter,
				R.animator.fragment_slide_right_exit);
		// replace without addToBackStack discards the guide fragment, so Back from the Wi-Fi step
		// leaves the activity instead of returning to the guide.
		fragmentTransaction.replace(R.id.fragment_container, cameraWifiFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onWifiSetupNext(Bundle args) {
		Intent intent = new Intent(this, CameraSetupResultActivity.class);
		
		// The camera ID is read back from the fragment's bundle, while the device type comes from
		// this activity's own field.
		intent.putExtra(AddNewCameraQRScanActivity.KEY_CAMERA_ID, args.getString(AddNewCameraQRScanActivity.KEY_CAMERA_ID));
		intent.putExtra("key_wifi_ssid", args.getString("key_wifi_ssid"));
		intent.putExtra("key_wifi_password", args.getString("key_wifi_password"));
		intent.putExtra("key_device_type", deviceType);// 传递到下个页面

		startActivity(intent);
		// finish removes this screen, so Back from the result screen does not return to the Wi-Fi
		// step.
		finish();
	}

	private void notifyNetworkChanged(String ssid) {
		if (cameraWifiFragment != null) {
			cameraWifiFragment.updateSsid(ssid);
		}
	}

	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action
							.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// The value Utils.j returns for this context is passed to notifyNetworkChanged as
				// its ssid argument.
				notifyNetworkChanged(Utils.j(context));
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps onDestroy from calling unregisterReceiver with null.
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}
	}
}
