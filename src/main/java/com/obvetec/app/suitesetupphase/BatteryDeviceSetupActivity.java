/*
 * Guides the user through pairing three battery sensors (door, water leak and multi-sensor) and
 * then hands off to the socket setup screen. Tapping Next on the keep-distance step registers a
 * receiver for device-added and device-failed broadcasts and turns the alarm on. One Handler then
 * acts as a timeline: messages 1 and 2 reveal more sensor rows after 35 seconds each, messages 11
 * to 13 react to sensors being found, and message 4 ends the search after two minutes. The found
 * flags and the list of names that failed are shared between the receiver and the handler, and
 * both run on the main thread. Success needs all three sensors, and the socket result is passed on
 * to the next screen.
 */
package com.obvetec.app.suitesetupphase;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.manager.DeviceManager;
import app.manager.NotificationCenter;

import com.obvetec.app.R;
import com.obvetec.app.service.SmartCareService;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.DeviceFoundErrorPopup;
import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;

/**
 * Holds the search state for one visit to this screen. The found flags are only ever set to true,
 * so a retry keeps the sensors already found and re-spins only the others.
 */
public class BatteryDeviceSetupActivity extends ScBaseActivityWithPopupAcb
		implements View.OnClickListener, DeviceFoundErrorPopup.DeviceFoundErrorListener {
	RelativeLayout keepDistanceLayout;
	Button keepDistanceNextButton;

	RelativeLayout pullScripLayout;
	Button pullScripNextButton;

	RelativeLayout searchDeviceLayout;
	Button searchSuccessNextButton;
	Button searchErrorRetryButton;
	Button searchErrorNextButton;
	TextView setupErrorText;

	ImageView multiSensorIcon;
	ImageView doorSensorIcon;
	ImageView waterLeakSensorIcon;

	ProgressBar multiSensorProgress;
	ProgressBar doorSensorProgress;
	ProgressBar waterLeakProgress;

	LinearLayout multiSensorLayout;
	LinearLayout doorSensorLayout;
	LinearLayout waterLeakSensorLayout;

	SmartCareService service;
	DeviceManager deviceStore;

	String userId;

	private final int allFoundMessage = 10;
	/**
	 * This is two minutes, or 120000 ms. The whole search ends when message 4 fires after this
	 * delay, unless showSearchSuccess(true) removes that message first.
	 */
	private final int searchTimeoutMillis = 2 * 60 * 1000;

	/**
	 * Set from the device-added broadcast by type code: 2 is the multi-sensor, 3 the door sensor,
	 * 4 water leak and 5 the socket. The socket flag is not needed for success here; it is only
	 * forwarded to SocketDeviceSetupActivity.
	 */
	Boolean multiSensorFound = false;
	Boolean doorSensorFound = false;
	Boolean waterLeakFound = false;
	Boolean socketFound = false;

	/**
	 * Display names of sensors reported by the device-failed broadcast, joined into one dialog
	 * message when the search times out. Entries are only ever added, so names reported before a
	 * retry appear again.
	 */
	ArrayList<String> boundDeviceNames = new ArrayList<String>();
	boolean socketBoundToAnother = false;

	/**
	 * Set once the binder arrives, and guards unbindService in onDestroy.
	 */
	boolean serviceBound = false;

	private TextView pullPaperText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_device_setup);

		setTitleResource(R.string.setup_distance);
		setHomeUpEnabled(true);
		bindViews();

		deviceStore = DeviceManager.getInstance(this);
		userId = Utils.getUserId(this);

		Intent serviceIntent = new Intent(this, SmartCareService.class);
		// The service stays bound for the whole life of the activity and is unbound in onDestroy.
		// The service field is only filled after onServiceConnected runs.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void bindViews() {
		keepDistanceLayout = (RelativeLayout) findViewById(R.id.llGatewayDeviceKeepDistance);
		keepDistanceNextButton = (Button) findViewById(R.id.btGatewayDeviceKeepDistanceNext);
		keepDistanceNextButton.setOnClickListener(this);

		pullScripLayout = (RelativeLayout) findViewById(R.id.llPullScripOfDevice);
		pullScripNextButton = (Button) findViewById(R.id.btPullScripOfDeviceNext);
		pullScripNextButton.setOnClickListener(this);

		searchDeviceLayout = (RelativeLayout) findViewById(R.id.llSearchBatteryDevice);
		searchSuccessNextButton = (Button) findViewById(R.id.btSearchBatterDeviceSuccessfulNext);
		searchSuccessNextButton.setOnClickListener(this);

		searchErrorRetryButton = (Button) findViewById(R.id.btSearchBatterDeviceErrorRetry);
		searchErrorRetryButton.setOnClickListener(this);
		searchErrorNextButton = (Button) findViewById(R.id.btSearchBatterDeviceErrorNext);
		searchErrorNextButton.setOnClickListener(this);
		setupErrorText = (TextView) findViewById(R.id.tvBatteryDeviceSetupError);
		setupErrorText.setOnClickListener(this);

		multiSensorLayout = (LinearLayout) findViewById(R.id.llSearchMultiSensor);
		doorSensorLayout = (LinearLayout) findViewById(R.id.llSearchDoorSensor);
		waterLeakSensorLayout = (LinearLayout) findViewById(R.id.llSearchWaterLeakSensor);

		multiSensorIcon = (ImageView) findViewById(R.id.ivSearchMultiSensorIcon);
		doorSensorIcon = (ImageView) findViewById(R.id.ivSearchDoorSensorIcon);
		waterLeakSensorIcon = (ImageView) findViewById(R.id.ivSearchWaterLeakSensorIcon);

		multiSensorProgress = (ProgressBar) findViewById(R.id.pbSearchMultiSensorIcon);
		doorSensorProgress = (ProgressBar) findViewById(R.id.pbSearchDoorSensorIcon);
		waterLeakProgress = (ProgressBar) findViewById(R.id.pbSearchWaterLeakSensorIcon);

		pullPaperText = (TextView) findViewById(R.id.tv_pull_paper_of_device);
		// The pull-paper hint starts hidden and is shown only while the search runs. INVISIBLE
		// keeps its space in the layout.
		setPullPaperVisible(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btGatewayDeviceKeepDistanceNext:
			setPullPaperVisible(true);
			keepDistanceLayout.setVisibility(View.GONE);
			// Up navigation is turned off during the search, and the back key is already ignored.
			// It comes back with the success or the error buttons.
			setHomeUpEnabled(false);
			pullScripLayout.setVisibility(View.GONE);
			searchDeviceLayout.setVisibility(View.VISIBLE);
			setTitleResource(R.string.setup_sensor);

			// The receiver is registered here rather than in onCreate, so found and failed
			// broadcasts count only after the search starts. It stays registered through any
			// retries until onDestroy.
			registerNewDeviceReceiver();
			// The alarm is switched on both in DeviceManager and in the per-user flag kept by
			// Utils. The up button and DeviceSetupDoneActivity switch both off again.
			deviceStore.enableAlarm(userId);
			Utils.setAlarmEnabled(this, userId, true);
			resetPendingIcons();
			showFirstSetupStage();
			// 1: show the second stage, 4: search timeout
			handler.sendEmptyMessageDelayed(1, 35 * 1000);
			handler.sendEmptyMessageDelayed(4, searchTimeoutMillis);
			break;

		case R.id.btSearchBatterDeviceSuccessfulNext:
			Intent intent = new Intent(this,SocketDeviceSetupActivity.class);
			// The socket found flag and the bound-to-another flag are carried over, so the socket
			// screen knows what was reported for the socket during this search.
			intent.putExtra("socketFound", socketFound);
			intent.putExtra("socket_is_bound_to_another", socketBoundToAnother);
			startActivity(intent);
			finish();
			break;
		case R.id.btSearchBatterDeviceErrorRetry:
			// Retry hides the error buttons and arms a fresh two-minute timeout. The stage timers
			// and the receiver are not restarted, so the rows keep their current stage and the
			// found flags persist.
			showSearchError(false);
			setHomeUpEnabled(false);
			handler.sendEmptyMessageDelayed(4, searchTimeoutMillis);
			resetPendingIcons();
			break;
		case R.id.btSearchBatterDeviceErrorNext:
			// The popup reports back through onFoundErrorCancel or onNext2. Its tag must match the
			// one dismissErrorPopup looks up.
			DeviceFoundErrorPopup dialog = new DeviceFoundErrorPopup();
			dialog.show(getFragmentManager(), "DeviceFoundErrorPopup");
			break;
		case R.id.tvBatteryDeviceSetupError:
			Intent sensorIntent = new Intent(this, DeviceAddErrorHelpActivity.class);
			// The value 0 selects the battery-device help picture in DeviceAddErrorHelpActivity.
			sensorIntent.putExtra("deviceType", 0);
			startActivity(sensorIntent);
			break;
		}
	}

	@Override
	public void onFoundErrorCancel() {
		dismissErrorPopup();
	}

	@Override
	public void onNext2() {
		dismissErrorPopup();
		// The handler is removed from NotificationCenter's device listeners before leaving. The
		// same two extras as the success Next button are then passed on.
		NotificationCenter.getInstance(this).removeDeviceListener(handler);
		Intent nextIntent = new Intent(BatteryDeviceSetupActivity.this, SocketDeviceSetupActivity.class);
		nextIntent.putExtra("socketFound", socketFound);
		nextIntent.putExtra("socket_is_bound_to_another", socketBoundToAnother);
		startActivity(nextIntent);
		finish();
	}

	public void dismissErrorPopup() {
		// Does nothing when no popup with this tag is showing. dismissAllowingStateLoss avoids the
		// exception a plain dismiss throws after the state has been saved.
		Fragment prev = getFragmentManager().findFragmentByTag("DeviceFoundErrorPopup");
		if (prev != null) {
			DialogFragment df = (DialogFragment) prev;
			df.dismissAllowingStateLoss();
		}
	}

	private void setPullPaperVisible(boolean isVisible) {
		if (isVisible) {
			pullPaperText.setVisibility(View.VISIBLE);
		} else {
			pullPaperText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Show the search successful button.
	 */
	private void showSearchSuccess(boolean isShown) {
		// Showing success also cancels the pending timeout message 4. A search where all three
		// sensors arrive early therefore never reaches the timeout handling or the
		// bound-to-another dialog.
		if(isShown) {
			searchSuccessNextButton.setVisibility(View.VISIBLE);
			handler.removeMessages(4);
			setHomeUpEnabled(true);
		} else {
			searchSuccessNextButton.setVisibility(View.GONE);
		}
		setPullPaperVisible(false);
	}

	/**
	 * Show the search failure buttons.
	 */
	private void showSearchError(boolean isShown) {
		// Hiding with false leaves the home-up state unchanged. Both result helpers hide the
		// pull-paper hint.
		if(isShown) {
			setupErrorText.setVisibility(View.VISIBLE);
			searchErrorRetryButton.setVisibility(View.VISIBLE);
			searchErrorNextButton.setVisibility(View.VISIBLE);
			setHomeUpEnabled(true);
		} else {
			setupErrorText.setVisibility(View.GONE);
			searchErrorRetryButton.setVisibility(View.GONE);
			searchErrorNextButton.setVisibility(View.GONE);
		}
		setPullPaperVisible(false);
	}

	/**
	 * Show a dialog for devices already bound.
	 */
	private void showBoundToAnotherDialog() {
		// Nothing is shown when no sensor came through the device-failed broadcast. A failed
		// socket only sets its flag and is never listed here.
		if (boundDeviceNames == null || boundDeviceNames.isEmpty()) return;
		// The names are joined with the separator string resource; for example, two entries give
		// the first name, the separator, then the second name.
		String deviceNames = Utils.join(boundDeviceNames, getString(R.string.slight_pause_mark));
		final AlertDialog dialogCallHelp = new AlertDialog.Builder(BatteryDeviceSetupActivity.this).create();
		// The dialog is shown first, and then its window content is replaced with the one-button
		// layout. The title, the text and the OK button are looked up in that window afterward.
		dialogCallHelp.show();
		dialogCallHelp.getWindow().setContentView(R.layout.dialog_one_button);
		dialogCallHelp.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		((TextView) dialogCallHelp.getWindow().findViewById(R.id.dialog_title))
				.setText(R.string.device_setup_fail);
		((TextView) dialogCallHelp.getWindow().findViewById(R.id.dialog_content))
				.setText(getString(R.string.device_setup_fail_bound_to_another, deviceNames));
		dialogCallHelp.getWindow().findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCallHelp.dismiss();
			}
		});
	}

	/**
	 * First stage: only the door sensor row is shown.
	 */
	private void showFirstSetupStage() {
		// The hidden rows use INVISIBLE rather than GONE, so their positions are kept and the list
		// does not shift when they appear. Each visibility is only set when it differs.
		AppLog.logInfo("BatteryDeviceSetup", "showFirstSetup");
		setupStage = 1;
		if (doorSensorLayout.getVisibility() != View.VISIBLE) doorSensorLayout.setVisibility(View.VISIBLE);
		if (waterLeakSensorLayout.getVisibility() != View.INVISIBLE) waterLeakSensorLayout.setVisibility(View.INVISIBLE);
		if (multiSensorLayout.getVisibility() != View.INVISIBLE) multiSensorLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reached either by the 35-second timer (message 1) or by message 11, ten seconds after the
	 * door sensor is found. Removing message 1 stops the timer from running this a second time. If
	 * the water leak sensor was found earlier, message 12 moves on to stage 3 at once; otherwise
	 * stage 3 is timed for 35 seconds later.
	 */
	private void showSecondSetupStage() {
		AppLog.logInfo("BatteryDeviceSetup", "showSecondSetup");
		setupStage = 2;
		if (doorSensorLayout.getVisibility() != View.VISIBLE) doorSensorLayout.setVisibility(View.VISIBLE);
		if (waterLeakSensorLayout.getVisibility() != View.VISIBLE) waterLeakSensorLayout.setVisibility(View.VISIBLE);
		if (multiSensorLayout.getVisibility() != View.INVISIBLE) multiSensorLayout.setVisibility(View.INVISIBLE);
		handler.removeMessages(1);
		if (waterLeakFound) {
			handler.sendEmptyMessage(12);
		} else {
			handler.sendEmptyMessageDelayed(2, 35 * 1000);
		}
	}

	/**
	 * Shows all three rows. Removing message 2 stops a second call when message 12 got here first.
	 */
	private void showThirdSetupStage() {
		AppLog.logInfo("BatteryDeviceSetup", "showThirdSetup");
		setupStage = 3;
		if (doorSensorLayout.getVisibility() != View.VISIBLE) doorSensorLayout.setVisibility(View.VISIBLE);
		if (waterLeakSensorLayout.getVisibility() != View.VISIBLE) waterLeakSensorLayout.setVisibility(View.VISIBLE);
		if (multiSensorLayout.getVisibility() != View.VISIBLE) multiSensorLayout.setVisibility(View.VISIBLE);
		handler.removeMessages(2);
	}

	/**
	 * The current setup stage; 1 to 3 as the sensor rows are shown.
	 */
	int setupStage = 0;

	/**
	 * Created without a Looper during construction on the main thread. Codes: 1 and 2 are the
	 * timed stage steps, 11, 12 and 13 are the delayed found events for door, water leak and
	 * multi-sensor, and 4 is the timeout.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			AppLog.logDebug("BatteryDeviceSetup", "mNotifiedHandler msg.what=" + msg.what);
			// Example: a door sensor found at 5 s sends message 11 at 15 s. That moves stage 1 to
			// 2, cancels message 1 and, with no water leak sensor yet, schedules message 2 for 50
			// s.
			switch (msg.what) {
			case 1:
				showSecondSetupStage();
				break;
			case 2:
				showThirdSetupStage();
				break;
			case 11:
				// door sensor found
				if (setupStage == 1) {
					showSecondSetupStage();
				}
				break;
			case 12:
				// water leak sensor found
				if (setupStage == 2) {
					showThirdSetupStage();
				}
				break;
			case 13:
				// multi-sensor found
				setupStage = 4;
				break;
			case 4:
				// search timed out: show the results
				updateIconsForResults();
				// Success needs all three battery sensors; the socket result does not count.
				boolean pass = multiSensorFound && waterLeakFound && doorSensorFound;
				showSearchError(!pass);
				showSearchSuccess(pass);
				// Pending multi-sensor found messages are dropped. The dialog then lists any
				// sensors reported as failed.
				handler.removeMessages(13);
				handler.removeCallbacks(iconUpdateRunnable);
				showBoundToAnotherDialog();
				break;
			}
		}

	};

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			SmartCareService.LocalBinder mLocalBinder = (SmartCareService.LocalBinder) binder;
			service = mLocalBinder.getService();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};
	private IntentFilter receiverFilter;
	private BatteryDeviceSetupActivity.NewDeviceAddedReceiver newDeviceReceiver = null;

	/**
	 * Runs on the main thread because it is registered without a Handler, so it shares the flags
	 * with the handler without locking. For an added device it sets the flag at once. Ten seconds
	 * later both the stage message and an icon refresh fire, so the row shows the found icon about
	 * ten seconds after the broadcast.
	 */
	class NewDeviceAddedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			AppLog.logDebug("BatteryDeviceSetup", "NewDeviceAddedReceiver onReceive action=" + action);
			// The type is -1 when the extra is missing. -1, like any code not listed, matches no
			// type, so no flag or name is recorded.
			int devType = intent.getIntExtra("NewDeviceType", -1);
			AppLog.logDebug("BatteryDeviceSetup", "NewDeviceAddedReceiver NewDeviceType=" + devType);
			if (action.equals(Utils.ACTION_DEVICE_ADDED)) {
				markDeviceFound(devType);
				handleDeviceTypeSetup(devType);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						updateFoundIcons();
					}
				}, 10 * 1000);
			} else if (action.equals(Utils.ACTION_DEVICE_FAILED)) {
				switch (devType) {
				case 2:
					boundDeviceNames.add(getString(R.string.multi_sensor));
					break;
				case 4:
					boundDeviceNames.add(getString(R.string.water_leak));
					break;
				case 3:
					boundDeviceNames.add(getString(R.string.door_sensor));
					break;
				case 5:
					// A socket bound elsewhere is not listed in the dialog; it is passed to the
					// socket screen instead.
					socketBoundToAnother = true;
					break;
				}
			}
		}
	}

	private void registerNewDeviceReceiver() {
		AppLog.logInfo("BatteryDeviceSetup", "registerReceiver");
		// A new filter and receiver are built on each call. This runs only from the keep-distance
		// Next button, whose layout is hidden right after.
		receiverFilter = new IntentFilter();
		receiverFilter.addAction(Utils.ACTION_DEVICE_ADDED);
		receiverFilter.addAction(Utils.ACTION_DEVICE_FAILED);
		newDeviceReceiver = new NewDeviceAddedReceiver();
		registerReceiver(newDeviceReceiver, receiverFilter);
	}

	private void handleDeviceTypeSetup(int devType) {
		AppLog.logInfo("BatteryDeviceSetup", "handleSetup devType=" + devType);
		// Advance the shown stage a while after a sensor is found
		if (devType == 2)
			handler.sendEmptyMessageDelayed(13, 10 * 1000);
		else if (devType == 3)
			handler.sendEmptyMessageDelayed(11, 10 * 1000);
		else if (devType == 4)
			handler.sendEmptyMessageDelayed(12, 10 * 1000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// removeCallbacksAndMessages(null) clears every pending message and posted runnable. This
		// means no stage step, timeout or icon refresh touches the views after the activity is
		// gone.
		handler.removeMessages(allFoundMessage);
		handler.removeCallbacksAndMessages(null);
		// The receiver stays null until the search starts, so a screen closed before then has
		// nothing to unregister.
		if (newDeviceReceiver != null)
			unregisterReceiver(newDeviceReceiver);
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	private void markDeviceFound(int devType) {
		AppLog.logInfo("BatteryDeviceSetup", "saveDevToDBAndUpdateSearchICON devType=" + devType);
		if (devType == 2) {
			multiSensorFound = true;
		} else if (devType == 3) {
			doorSensorFound = true;
		} else if (devType == 4) {
			waterLeakFound = true;
		} else if (devType == 5) {
			socketFound = true;
		}
	}

	private Runnable iconUpdateRunnable = new Runnable() {

		@Override
		public void run() {
			updateFoundIcons();
		}
	};

	/**
	 * Only rows not yet found go back to the spinner; found rows keep their found icon on a retry.
	 */
	private void resetPendingIcons() {
		if (!multiSensorFound) showSearchingIcon(multiSensorIcon, multiSensorProgress);
		if (!doorSensorFound) showSearchingIcon(doorSensorIcon, doorSensorProgress);
		if (!waterLeakFound) showSearchingIcon(waterLeakSensorIcon, waterLeakProgress);
	}

	/**
	 * Update icons when a legit device is found.
	 */
	private void updateFoundIcons() {
		AppLog.logInfo("BatteryDeviceSetup", "searchSuccessfulUpdateIcon m,d,w=" + multiSensorFound + "," + doorSensorFound + "," + waterLeakFound);

		// found device icon
		if(multiSensorFound) {
			showFoundIcon(multiSensorIcon, multiSensorProgress);
		}
		if(doorSensorFound) {
			showFoundIcon(doorSensorIcon, doorSensorProgress);
		}
		if(waterLeakFound) {
			showFoundIcon(waterLeakSensorIcon, waterLeakProgress);
		}

		// Since the receiver stays registered, a sensor that arrives after the timeout can still
		// turn the error screen into success here.
		if (multiSensorFound & doorSensorFound & waterLeakFound) {
			showSearchError(false);
			showSearchSuccess(true);
			handler.removeMessages(allFoundMessage);
		}
	}

	/**
	 * Called only at the timeout. Every row leaves the spinner and shows either the found icon or
	 * the timed-out icon.
	 */
	private void updateIconsForResults() {
		if (!multiSensorFound)
			showTimeoutIcon(multiSensorIcon, multiSensorProgress);
		else
			showFoundIcon(multiSensorIcon, multiSensorProgress);
		if (!doorSensorFound)
			showTimeoutIcon(doorSensorIcon, doorSensorProgress);
		else
			showFoundIcon(doorSensorIcon, doorSensorProgress);
		if (!waterLeakFound)
			showTimeoutIcon(waterLeakSensorIcon, waterLeakProgress);
		else
			showFoundIcon(waterLeakSensorIcon, waterLeakProgress);
	}

	private void showFoundIcon(ImageView iconView, ProgressBar progress) {
		progress.setVisibility(View.GONE);
		iconView.setVisibility(View.VISIBLE);
		iconView.setImageResource(R.drawable.found_device_icon);
	}

	private void showTimeoutIcon(ImageView iconView, ProgressBar progress) {
		progress.setVisibility(View.GONE);
		iconView.setVisibility(View.VISIBLE);
		iconView.setImageResource(R.drawable.device_find_time_out_icon);
	}

	private void showSearchingIcon(ImageView iconView, ProgressBar progress) {
		progress.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.GONE);
		iconView.setImageResource(R.drawable.search_icon);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AppLog.logDebug("BatteryDeviceSetup", "onOptionsItemSelected home item.getItemId()=" + item.getItemId());
		switch (item.getItemId()) {
		case android.R.id.home:
			// The alarm is turned off only if the per-user flag says it is on.
			if (Utils.isAlarmEnabled(this, userId)) {
				deviceStore.disableAlarm(userId);
				Utils.setAlarmEnabled(this, userId, false);
			}
			// Calling the superclass directly bypasses this class's empty onBackPressed, so up
			// still closes the screen.
			super.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored here
	}


}
