/*
 * Walks the user through adding one device of the type given in the "device_type" extra. All steps
 * live in one layout and are switched by visibility: a distance hint, a per-type setup hint, an
 * extra second guide for type 9, and a search screen. Starting the search enables the alarm for
 * the stored device key, registers a receiver for new-device and bound-to-another broadcasts, and
 * posts a 60-second timeout message. A matching new-device broadcast marks success and cancels the
 * timeout; the timeout shows the error views instead. onDestroy cancels the timeout, turns the
 * alarm back off and unregisters the receiver.
 */
package com.obvetec.app.mainphase.add.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.manager.DeviceManager;
import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

public class AddNewDeviceActivity extends ScBaseActivityWithPopupAcb implements OnClickListener {
	private final String logTag = "AddNewDeviceActivity";
	RelativeLayout setupGuidePreLayout;                   //第一次引导界面
	ImageView distanceHintIcon;
	Button setupGuidePreNextButton;
	RelativeLayout setupGuideLayout;                      //第二次引导界面
	ImageView deviceLogo;
	TextView deviceNameText;
	TextView setupHintText;
	Button setupGuideNextButton;
	RelativeLayout searchLayout;                          //查找设备界面
	ImageView searchDeviceLogo;
	TextView searchDeviceNameText;
	Button searchSuccessNextButton;
	TextView setupErrorText;
	Button retryButton;
	ImageView searchIcon;                                 //显示搜索结果的icon
	ProgressBar searchProgress;                           //提示搜索中图标
	RelativeLayout secondGuideLayout;                     //燃气报警二次界面
	TextView secondGuideTitleText;
	ImageView secondGuideImage;
	TextView secondGuideDetailsText;
	Button secondGuideNextButton;
	/**
	 * Set only by onDeviceFound. After it is set, bound-to-another broadcasts are ignored, and
	 * starting a search shows success at once.
	 */
	boolean foundNewDevice;
	DeviceManager deviceBinder;

	String deviceKey;
	private int deviceType;
	/**
	 * Set by the receiver when a bound-to-another broadcast names this screen's type before any
	 * device was found. Once true, later new-device broadcasts are ignored and each timeout also
	 * shows the bound-to-another dialog.
	 */
	boolean isBoundToAnother = false;
	private IntentFilter intentFilter;
	private final int maxRetryCount = 10;
	/**
	 * Delay for timeout message 10. Each search start and each retry posts one; onDeviceFound and
	 * onDestroy remove every pending one.
	 */
	private final int searchTimeoutMs = 60000;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * UI updates below run on the main thread. Message 10 is the only one acted on: it turns the
	 * search screen into its error state.
	 */
	private Handler notifiedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppLog.logDebug(logTag, "mNotifiedHandler msg.what=" + msg.what);
			switch (msg.what) {
			case 10: // 搜索设备超时
				setErrorViewsVisible(true);
				setHomeUpEnabled(true);
				showTimeoutIcon(searchIcon);
				// Shows the dialog only when the bound flag is set; otherwise only the timeout
				// icon and the error views change.
				notifyDeviceAlreadyBoundToAnother();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_device);

		setHomeUpEnabled(true);
		setTitleResource(R.string.addDeviceKeepDistanceTitle);

		Intent fromIntent = getIntent();
		// If the extra is missing the type is 0, which matches no case in setDeviceIcon or
		// showSetupHint, so the icons keep their layout defaults.
		deviceType = fromIntent.getIntExtra("device_type", 0);
		deviceBinder = DeviceManager.getInstance(this);
		// Read once here and used to enable the alarm and to store the alarm flag.
		deviceKey = Utils.getDeviceKey(this);

		// Views must be looked up before any click, handler message or broadcast touches them.
		// This also sets the distance icon, so deviceType must already be read.
		onNext2();
		foundNewDevice = false;
		AppLog.logDebug(logTag, "onCreate deviceType=" + deviceType);
	}

	/**
	 * The extra key must match the one onCreate reads.
	 */
	public static void start(Context context, int deviceType) {
		Intent intent = new Intent(context, AddNewDeviceActivity.class);
		intent.putExtra("device_type", deviceType);
		context.startActivity(intent);
	}

	/**
	 * Looks up the views of every step at once, because all steps are in one layout and only their
	 * visibility changes.
	 */
	private void onNext2() {
		setupGuidePreLayout = (RelativeLayout) this.findViewById(R.id.rlDeviceSetupGuidePre);
		distanceHintIcon = (ImageView) this.findViewById(R.id.ivDeviceIconDistanceHint);
		setDeviceIcon();

		setupGuidePreNextButton = (Button) this.findViewById(R.id.btDeviceSetupGuidePreNext);
		setupGuidePreNextButton.setOnClickListener(this);

		setupGuideLayout = (RelativeLayout) this.findViewById(R.id.rlDeviceSetupGuide);
		deviceLogo = (ImageView) this.findViewById(R.id.ivDeviceTypeLogo);
		deviceNameText = (TextView) this.findViewById(R.id.tvDeviceName);

		setupHintText = (TextView) this.findViewById(R.id.tvDeviceSetupHint);

		setupGuideNextButton = (Button) this.findViewById(R.id.btDeviceSetupGuideNext);
		setupGuideNextButton.setOnClickListener(this);

		searchLayout = (RelativeLayout) this.findViewById(R.id.rlDeviceSearch);
		searchDeviceLogo = (ImageView) this.findViewById(R.id.ivDeviceTypeLogoInSearch);
		searchDeviceNameText = (TextView) this.findViewById(R.id.tvDeviceNameInSearch);

		searchSuccessNextButton = (Button) this.findViewById(R.id.btSocketDeviceSearchSuccessfulNext);
		searchSuccessNextButton.setOnClickListener(this);

		setupErrorText = (TextView) this.findViewById(R.id.tvDeviceSetupError);
		// The help screen reads the type under the key "deviceType", not "device_type".
		setupErrorText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in2 = new Intent(AddNewDeviceActivity.this, AddNewDeviceHelpActivity.class);
				in2.putExtra("deviceType", deviceType);
				startActivity(in2);
			}
		});

		retryButton = (Button) this.findViewById(R.id.btSearchDeviceErrorRetry);
		retryButton.setOnClickListener(this);

		searchIcon = (ImageView) this.findViewById(R.id.ivSearchIcon);
		searchProgress = (ProgressBar) this.findViewById(R.id.pbSearchIcon);

		/* 第二次warn设备 */
		secondGuideLayout = (RelativeLayout) this.findViewById(R.id.rl_device_setup_second_guide);
		secondGuideTitleText = (TextView) this.findViewById(R.id.tv_add_device_setup_second_guide);
		secondGuideImage = (ImageView) this.findViewById(R.id.iv_device_setup_second_guide);
		secondGuideDetailsText = (TextView) this.findViewById(R.id.tv_device_setup_second_guide_details);
		secondGuideNextButton = (Button) this.findViewById(R.id.bt_device_setup_second_guide_next);
		secondGuideNextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btDeviceSetupGuidePreNext:
			// Types 7 and 12 leave for the camera guide without ever enabling the alarm, which
			// matches onDestroy skipping those two types. finish() only schedules the close, so
			// the startActivity after it still runs.
			if(deviceType == 7 || deviceType == 12){
				finish();

				Intent intent = new Intent(AddNewDeviceActivity.this, AddNewCameraSecondGuideActivity.class);
				intent.putExtra("device_type", deviceType);
				startActivity(intent);
			}else{
				setupGuidePreLayout.setVisibility(View.GONE);
				setupGuideLayout.setVisibility(View.VISIBLE);
				showSetupHint();
			}

			break;
		case R.id.btDeviceSetupGuideNext:
			// For type 9 the second guide comes between the setup hint and the search; its next
			// button starts the search instead.
			if (deviceType == 9) {
				setupGuideLayout.setVisibility(View.GONE);
				secondGuideLayout.setVisibility(View.VISIBLE);
				setHomeUpEnabled(false);
				setTitleResource(R.string.add_device_setup_second_guide_title);
				secondGuideTitleText.setText(R.string.add_device_setup_second_guide);
				secondGuideImage.setImageResource(R.drawable.add_new_device_gas_detector_setup_guide);
				secondGuideDetailsText.setText(R.string.add_device_setup_second_guide_details);
			} else {
				setupGuideLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				setHomeUpEnabled(false);
				setTitleResource(R.string.addDeviceSearchDevice);
				showSearchingIcon(searchIcon);

				// The alarm flag is stored so that onDestroy knows to disable the alarm. The
				// receiver is registered before the timeout is posted, so a broadcast arriving at
				// any point in the 60 seconds can cancel it.
				deviceBinder.enableAlarm(deviceKey);
				Utils.setAlarmEnabled(this, deviceKey, true);
				registerNewDeviceReceiver();
				notifiedHandler.sendEmptyMessageDelayed(10, searchTimeoutMs);
				if(foundNewDevice){
					onDeviceFound(deviceType);
				}
			}
			break;
		case R.id.btSocketDeviceSearchSuccessfulNext:
			// Types 8 and 9 continue to an installation guide; every other type simply closes the
			// flow.
			if (deviceType == 8 || deviceType == 9) {
				Intent in4 = new Intent(AddNewDeviceActivity.this, DeviceInstallationGuideActivity.class);
				in4.putExtra("device_type", deviceType);
				startActivity(in4);
				finish();
			} else {
				finish();
			}
			break;
		case R.id.btSearchDeviceErrorRetry:
			// Retry only re-posts the timeout and returns to the searching icon. The receiver and
			// the alarm from the first search stay active, and isBoundToAnother keeps its value,
			// so a set flag shows the dialog again on the next timeout.
			notifiedHandler.sendEmptyMessageDelayed(10, searchTimeoutMs);
			showSearchingIcon(searchIcon);
			setErrorViewsVisible(false);
			setHomeUpEnabled(false);
			break;
		// Same search start as the non-9 branch of the setup-guide button.
		case R.id.bt_device_setup_second_guide_next:
			secondGuideLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			setHomeUpEnabled(false);
			setTitleResource(R.string.addDeviceSearchDevice);
			showSearchingIcon(searchIcon);

			deviceBinder.enableAlarm(deviceKey);
			Utils.setAlarmEnabled(this, deviceKey, true);
			registerNewDeviceReceiver();
			notifiedHandler.sendEmptyMessageDelayed(10, searchTimeoutMs);
			if(foundNewDevice){
				onDeviceFound(deviceType);
			}
			break;
		default:
			break;
		}
	}

	private void notifyDeviceAlreadyBoundToAnother() {
		AppLog.logDebug(logTag, "notifyDeviceAlreadyBoundToAnotherIfNeccessary mIsBoundToAnother=" + isBoundToAnother);
		if (isBoundToAnother) {
			// The dialog is shown before its window content is replaced with the one-button
			// layout, and the title, content and ok-button lookups then run against that layout.
			final Dialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.dialog_one_button);

			dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
			((TextView) dialog.getWindow().findViewById(R.id.dialog_title)).setText(R.string.device_setup_fail);
			((TextView) dialog.getWindow().findViewById(R.id.dialog_content)).setText(
					this.getString(R.string.device_setup_fail_bound_to_another,
							this.getString(R.string.add_new_device_fail_bound_to_another)));

			dialog.getWindow().findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	private void setSearchSuccessNextVisible(boolean visible) {
		if (visible) {
			searchSuccessNextButton.setVisibility(View.VISIBLE);
		} else {
			searchSuccessNextButton.setVisibility(View.GONE);
		}
	}

	private void setErrorViewsVisible(boolean visible) {
		if (visible) {
			setupErrorText.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.VISIBLE);
		} else {
			setupErrorText.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
		}
	}

	/**
	 * An inner class, so it reads and writes the activity's flags directly. A receiver registered
	 * with registerReceiver and no handler gets onReceive on the main thread, so it can touch
	 * views.
	 */
	class NewDeviceAddedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			AppLog.logDebug(logTag, "NewDeviceAddedReceiver onReceive action=" + action);
			// -1 when the extra is missing; that value never equals deviceType, which is read with
			// a default of 0.
			int devType = arg1.getIntExtra("NewDeviceType", -1);
			if (action.equals(Utils.ACTION_NEW_DEVICE_ADDED)) {
				AppLog.logDebug(logTag, "NewDeviceAddedReceiver onReceive action=" + action + ", mIsBoundToAnother=" + isBoundToAnother);
				if (isBoundToAnother) {
					return;
				}
				// onDeviceFound ignores other types, but the accepted broadcast is sent either
				// way. Example: on a type 5 screen, a type 3 broadcast leaves the UI unchanged yet
				// still sends ACTION_NEW_DEVICE_ACCEPTED.
				onDeviceFound(devType);
				
				Intent intent = new Intent(Utils.ACTION_NEW_DEVICE_ACCEPTED);
				sendBroadcast(intent);
			} else if (action.equals(Utils.ACTION_DEVICE_BOUND_TO_ANOTHER)) {
				AppLog.logDebug(logTag, "NewDeviceAddedReceiver onReceive devType=" 
						+ devType + ", mDeviceType=" + deviceType + ", mAlreadyFoundNewDev=" + foundNewDevice);
				if (foundNewDevice) {
					return;
				}
				// A bound-to-another report for a different type does not set the flag.
				if (devType == deviceType) {
					isBoundToAnother = true;
				}
			}
		}
	}

	/**
	 * Acts only when the reported type matches this screen's type. Removing message 10 stops a
	 * later timeout from replacing the success state with the error views.
	 */
	private void onDeviceFound(int devType) {
		if (devType == deviceType) {
			foundNewDevice = true;
			showFoundIcon(searchIcon);
			setErrorViewsVisible(false);
			setSearchSuccessNextVisible(true);
			notifiedHandler.removeMessages(10);
		}
	}

	/**
	 * The progress bar and the result image take turns in the same spot; showFoundIcon and
	 * showTimeoutIcon hide the bar and showSearchingIcon hides the image.
	 */
	private void showFoundIcon(ImageView imageView) {
		searchProgress.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.found_device_icon);
	}

	private void showTimeoutIcon(ImageView imageView) {
		searchProgress.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.device_find_time_out_icon);
	}

	private void showSearchingIcon(ImageView imageView) {
		imageView.setVisibility(View.GONE);
		searchProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the first step's distance icon. Types with no case keep the layout's default
	 * background.
	 */
	private void setDeviceIcon() {
		switch (deviceType) {
		case 3:
			distanceHintIcon.setBackgroundResource(R.drawable.door_sensor);
			break;
		case 4:
			distanceHintIcon.setBackgroundResource(R.drawable.water_leak);
			break;
		case 5:
			distanceHintIcon.setBackgroundResource(R.drawable.socket_sensor);
			break;
		case 7:
			distanceHintIcon.setBackgroundResource(R.drawable.camera);
			break;
		case 12:
			distanceHintIcon.setBackgroundResource(R.drawable.ptz_camera);
			break;
		case 10:
			distanceHintIcon.setBackgroundResource(R.drawable.light_sensor);
			break;
		case 2:
			distanceHintIcon.setBackgroundResource(R.drawable.multi_sensor);
			break;
		case 8:
			distanceHintIcon.setBackgroundResource(R.drawable.smoke_sensor);
			break;
		case 9:
			distanceHintIcon.setBackgroundResource(R.drawable.gas_sensor);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills both the setup step and the search step's logo and name. Every type other than 7 and
	 * 12 reaches the search only through the pre-guide button, which calls this first. The title
	 * is set to the same hint string shown in the body.
	 */
	private void showSetupHint() {
		switch (deviceType) {
		case 3:
			deviceLogo.setBackgroundResource(R.drawable.door_sensor_setup_hint);
			searchDeviceLogo.setBackgroundResource(R.drawable.door_sensor);
			deviceNameText.setText(R.string.door_sensor);
			searchDeviceNameText.setText(R.string.door_sensor);
			setupHintText.setText(R.string.battery_device_setup_pull_scrip_hit);
			setTitleResource(R.string.battery_device_setup_pull_scrip_hit);
			break;
		case 4:
			deviceLogo.setBackgroundResource(R.drawable.water_leak_setup_hint);
			searchDeviceLogo.setBackgroundResource(R.drawable.water_leak);
			deviceNameText.setText(R.string.water_leak);
			searchDeviceNameText.setText(R.string.water_leak);
			setupHintText.setText(R.string.battery_device_setup_pull_scrip_hit);
			setTitleResource(R.string.battery_device_setup_pull_scrip_hit);
			break;
		case 5:
			deviceLogo.setBackgroundResource(R.drawable.socket_sensor_setup_hint);
			searchDeviceLogo.setBackgroundResource(R.drawable.socket_sensor);
			deviceNameText.setText(R.string.socket);
			searchDeviceNameText.setText(R.string.socket);
			setupHintText.setText(R.string.socket_device_setup_input_socket_to_power);
			setTitleResource(R.string.socket_device_setup_input_socket_to_power);
			break;
		case 10:
			deviceLogo.setBackgroundResource(R.drawable.light_sensor_setup_hint);
			searchDeviceLogo.setBackgroundResource(R.drawable.light_sensor);
			deviceNameText.setText(R.string.light);
			searchDeviceNameText.setText(R.string.light);
			setupHintText.setText(R.string.light_setup_input_socket_to_power);
			setTitleResource(R.string.light_setup_input_socket_to_power);
			break;
		case 2:
			deviceLogo.setBackgroundResource(R.drawable.multi_sensor_setup_hint);
			searchDeviceLogo.setBackgroundResource(R.drawable.multi_sensor);
			deviceNameText.setText(R.string.multi_sensor);
			searchDeviceNameText.setText(R.string.multi_sensor);
			setupHintText.setText(R.string.battery_device_setup_pull_scrip_hit);
			setTitleResource(R.string.battery_device_setup_pull_scrip_hit);
			break;
		case 8:
			deviceLogo.setBackgroundResource(R.drawable.smoke_sensor_setup_hint);
			searchDeviceLogo.setBackgroundResource(R.drawable.smoke_sensor);
			deviceNameText.setText(R.string.smoke_detector);
            // Type 8 hides the name and hint text and shows a separate config tip in their place.
            deviceNameText.setVisibility(View.GONE);
			searchDeviceNameText.setText(R.string.smoke_detector);
			setupHintText.setText(R.string.smoke_detector_setup_input_socket_to_power);
            setupHintText.setVisibility(View.GONE);
			setTitleResource(R.string.smoke_detector_setup_input_socket_to_power);
			TextView configTips = (TextView) findViewById(R.id.tv_add_device_setup_config_tips);
			configTips.setText(R.string.add_device_setup_smoke_config_tips);
			configTips.setVisibility(View.VISIBLE);
			break;
		case 9:
			deviceLogo.setBackgroundResource(R.drawable.gas_sensor_setup_hint);
			searchDeviceLogo.setBackgroundResource(R.drawable.gas_sensor);
			deviceNameText.setText(R.string.gas_detector);
			searchDeviceNameText.setText(R.string.gas_detector);
			setupHintText.setText(R.string.gas_detector_setup_input_socket_to_power);
			setTitleResource(R.string.gas_detector_setup_input_socket_to_power);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		notifiedHandler.removeMessages(10);
		// The alarm is disabled only for non-camera types whose stored flag is on. The flag is
		// checked with a freshly read device key but cleared under the deviceKey field read in
		// onCreate.
		if (deviceType != 7 && deviceType != 12 && Utils.isAlarmEnabled(this, Utils.getDeviceKey(this))) {
			deviceBinder.disableAlarm(Utils.getDeviceKey(this));
			Utils.setAlarmEnabled(this, deviceKey, false);
		}

		// The receiver stays null when no search was started. Unregistering a receiver that was
		// never registered throws IllegalArgumentException, so the null check guards that case.
		if (newDeviceReceiver != null) {
			this.unregisterReceiver(newDeviceReceiver);
		}
	}

	private NewDeviceAddedReceiver newDeviceReceiver = null;

	/**
	 * Each call builds a new receiver and overwrites the field. Only the one held last is
	 * unregistered in onDestroy.
	 */
	private void registerNewDeviceReceiver() {
		intentFilter = new IntentFilter();
		intentFilter.addAction(Utils.ACTION_NEW_DEVICE_ADDED);
		intentFilter.addAction(Utils.ACTION_DEVICE_BOUND_TO_ANOTHER);
		newDeviceReceiver = new NewDeviceAddedReceiver();
		this.registerReceiver(newDeviceReceiver, intentFilter);
	}
}
