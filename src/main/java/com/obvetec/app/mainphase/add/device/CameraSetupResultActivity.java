/*
 * Runs the final step of adding a camera: it pushes the entered Wi-Fi credentials to the camera
 * over a SmartConnection, then registers the matched camera with the user's account and shows the
 * outcome. onCreate reads the camera id, SSID, password and device type from the intent, then
 * configures and initialises the connection. It starts the connection with a limit of 90 and
 * starts a 90 second on-screen countdown. A match callback stops the connection and calls
 * DeviceManager.addNewCamera on the main thread; success broadcasts ACTION_DEVICE_ADDED, and an
 * error picks the failed or bound-to-another view. setupState records the outcome and gates the
 * action bar button and the two public click handlers, while a connection timeout or the end of
 * the countdown also switches to the failed view.
 */
package com.obvetec.app.mainphase.add.device;

import android.app.ActionBar;
import android.content.Intent;
import android.goscam.smartconn.SmartConfig;
import android.goscam.smartconn.SmartConnection;
import android.goscam.utils.WifiAdmin;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.manager.DeviceManager;
import app.manager.ResultCallback;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivity;
import com.obvetec.app.util.SmartCareApplication;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.ProgressWheel;
import com.obvetec.scsdk.util.AppLog;

public class CameraSetupResultActivity extends ScBaseActivity implements SmartConnection.SmartConnectionCallback {

    /**
     * Read from "key_device_type"; it decides the user type sent with the new camera and the
     * device type placed in the broadcast.
     */
    private int deviceType = 0;

    private ImageButton actionbarLeftButton;
    private RelativeLayout setupProcessLayout;
    private RelativeLayout setupSuccessLayout;
    private RelativeLayout setupFailLayout;
    private RelativeLayout boundToAnotherLayout;
    private ProgressWheel progressWheel;
    private TextView countdownText;
    /**
     * Drives the countdown text and the progress wheel; cancelled once adding the camera to the
     * account succeeds or fails.
     */
    private SetupCountdownTimer countDownTimer;

    private String cameraId;
    private String wifiSsid;
    private String wifiPassword;
    /**
     * Starts as in progress and is only ever set to failed or success; the action bar button and
     * onCameraSetupSuccess/onCameraSetupFailed act only in the matching state.
     */
    private SetupState setupState = SetupState.SETUP_IN_PROGRESS;
    SmartConnection smartConnection;

    enum SetupState {
        SETUP_IN_PROGRESS,
        SETUP_FAILED,
        SETUP_SUCCESS
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();

        setContentView(R.layout.activity_camera_setup_result);

        initViews();
        // 90 000 ms with a 1000 ms step gives about 90 ticks, the same figure as the limit passed
        // to the connection in startSmartConnection.
        countDownTimer = new SetupCountdownTimer(90 * 1000, 1000);
        if (getIntent() != null) {
            cameraId = getIntent().getStringExtra("key_camera_id");
            wifiSsid = getIntent().getStringExtra("key_wifi_ssid");
            wifiPassword = getIntent().getStringExtra("key_wifi_password");
            deviceType = getIntent().getIntExtra("key_device_type", 0);
        }

        // Scans and reads the phone's current SSID, which seeds the connection's initial config
        // below.
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        wifiAdmin.startScan();

        //Camera wifi smart connection configuration
        smartConnection = SmartConnection.select(1);
        // Starts from the connection's own config when it has one, otherwise from a new
        // SmartConfig.
        SmartConfig config = smartConnection.getConfig();
        if (config == null) {
            config = new SmartConfig();
        }
        // The initial config carries the phone's current SSID with an empty password and user, and
        // config() runs before init() so the connection is initialised with it;
        // startSmartConnection later overwrites all three fields with the entered values.
        config.ssid = stripQuotes(wifiAdmin.getCurrentSSID());
        config.pwd = "";
        config.usr = "";
        config.build();
        smartConnection.config(config);
        smartConnection.init();

        // The user is fixed as "admin"; passing this activity as the callback routes match and
        // timeout events to the two onSmartConnnection methods below.
        startSmartConnection(cameraId, wifiSsid, wifiPassword, "admin", this);
        countDownTimer.start();
    }

    /**
     * Removes every double quote from the SSID, so a quoted "Home" becomes Home; null or empty
     * input is returned unchanged.
     */
    private String stripQuotes(String ssid){
        if(TextUtils.isEmpty(ssid)){
            return ssid;
        }
        return ssid.replace("\"","");
    }

    /**
     * Installs a custom action bar whose left button starts invisible; showFailedState and
     * showBoundToAnotherState later reveal it with a cross icon.
     */
    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        View v = getLayoutInflater().inflate(R.layout.actionbar_with_one_button, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionbar.setCustomView(v, layout);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        TextView title = (TextView) v.findViewById(R.id.actionbar_title);
        title.setText(R.string.setup_camera);

        actionbarLeftButton = (ImageButton) v.findViewById(R.id.actionbar_left);
        actionbarLeftButton.setVisibility(View.INVISIBLE);
        actionbarLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the button closes the activities tracked by the application as well
                // as this one; on failure only this screen closes; while setup is in progress a
                // tap does nothing.
                if (setupState == SetupState.SETUP_SUCCESS) {
                    ((SmartCareApplication) getApplication()).finishActiveActivity();
                    finish();
                } else if (setupState == SetupState.SETUP_FAILED) {
                    CameraSetupResultActivity.this.finish();
                }
            }
        });
    }

    /**
     * Must run after setContentView, because it looks the views up in that layout; the screen
     * opens in the in-progress layout.
     */
    private void initViews() {
        progressWheel = (ProgressWheel)findViewById(R.id.pw_spinner);
        countdownText = (TextView)findViewById(R.id.tvCountdownTimeText);
        setupProcessLayout = (RelativeLayout) findViewById(R.id.llSettingProcess);
        setupSuccessLayout = (RelativeLayout) findViewById(R.id.llCamSetupSuccess);
        setupFailLayout = (RelativeLayout) findViewById(R.id.llCameraSetupFail);
        boundToAnotherLayout = (RelativeLayout) findViewById(R.id.rl_camera_fail_bound_to_another);
        showSettingState();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    //Start smart connection
    private void startSmartConnection(final String p2pUid, String wifiSsid, String wifiPassword, String user, SmartConnection.SmartConnectionCallback callback)
    {
        if(smartConnection != null){
            smartConnection.stop();
        }
        SmartConfig config = smartConnection.getConfig();
        if (config == null)
        {
            config = new SmartConfig();
        }

        // Replaces the initial values with the typed SSID and password and the given user, so
        // these are what the connection sends rather than the phone's SSID.
        config.ssid = wifiSsid;
        config.pwd = wifiPassword;
        config.usr = user;
        config.build();
        smartConnection.config(config);

        // The result arrives later in onSmartConnnectionMatched or onSmartConnnectionTimeout.
        smartConnection.start(this, p2pUid, 90, callback);
    }

    @Override
    public void onSmartConnnectionMatched(final String p2pUid, boolean isMatched, long costInMillSec) {
        AppLog.logDebug("CameraSetupResultActivity", "onSmartConnnectionMatched p2pUid=" + p2pUid + ", matched=" + isMatched + ", costInMillSec="+costInMillSec);
        // A callback with isMatched false is only logged, and the countdown keeps running.
        if(isMatched)
        {
            if(smartConnection != null){
                smartConnection.stop();
            }
            // Posts to a Handler on the main looper, so addCameraToAccount and the view updates in
            // its callbacks start on the UI thread whatever thread delivered this callback.
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    addCameraToAccount(p2pUid);
                }
            }.sendEmptyMessage(0);
        }
    }

    // Add the binded camera to the specific user account with the extra account bind information.
    private void addCameraToAccount(final String p2pUid){
        AppLog.logDebug("CameraSetupResultActivity", "addCameraToAccount p2pUid="+p2pUid);

        // Device type 12 registers with user type 2, and any other type registers with user type
        // 1.
        int userType = (deviceType == 12) ? 2 : 1;
        // Registers the camera under the current account with encoded credentials; the callback
        // below sets the final state.
        DeviceManager.getInstance(CameraSetupResultActivity.this).addNewCamera(p2pUid, Utils.encode("admin"), Utils.encode("<DEFAULT_DEVICE_PASSWORD>"), Utils.getAccount(CameraSetupResultActivity.this), userType, new ResultCallback<String>() {
            @Override
            public void onSuccess(String cameraId) {
                AppLog.logDebug("CameraSetupResultActivity", "addCameraToAccount onSuccess ");
                // Tells other screens a device was added; NewDeviceType is 12 for device type 12
                // and 7 for any other type.
                Intent intent = new Intent(Utils.ACTION_DEVICE_ADDED);
                if (CameraSetupResultActivity.this.deviceType == 12) {
                    intent.putExtra("NewDeviceType", 12);
                } else {
                    intent.putExtra("NewDeviceType", 7);
                }
                sendBroadcast(intent);

                // Cancelling the timer keeps its onFinish from replacing the success view with the
                // failed one.
                setupState = SetupState.SETUP_SUCCESS;
                countDownTimer.cancel();
                showSuccessState();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logDebug("CameraSetupResultActivity", "addCameraToAccount onFailure errorCode="+errorCode+", errorMsg="+errorMsg);
                setupState = SetupState.SETUP_FAILED;
                countDownTimer.cancel();
                // Error code 18 shows the bound-to-another view and any other code shows the
                // general failed view; both leave setupState as failed.
                if(errorCode == 18) {
                    showBoundToAnotherState();
                }else{
                    showFailedState();
                }
            }
        });
    }

    //callback method for camera config
    @Override
    public void onSmartConnnectionTimeout(final String p2pUid) {
        AppLog.logDebug("CameraSetupResultActivity", "onSmartConnnectionTimeout p2pUid="+p2pUid);
        // The state change and the view switch are posted to the UI thread because this callback
        // is not assumed to arrive there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupState = SetupState.SETUP_FAILED;
                showFailedState();
            }
        });
    }

    /**
     * Returns early unless setup succeeded, so taps while setup is running or after a failure are
     * ignored.
     */
    public void onCameraSetupSuccess(View view)
    {
        AppLog.logInfo("CameraSetupResultActivity", "onCameraSetupSuccess view.Id=" + view.getId() + ",view=" + view);
        if (setupState != SetupState.SETUP_SUCCESS) {
            return;
        }
        ((SmartCareApplication)this.getApplication()).finishActiveActivity();
        finish();
    }

    /**
     * Acts only in the failed state: it opens CameraBoundToAnotherHelpActivity with the device
     * type under "device_type", then closes the tracked activities and this one.
     */
    public void onCameraSetupFailed(View view)
    {
        if (setupState != SetupState.SETUP_FAILED) {
            return;
        }

        Intent cameraNotResponsiveIntent = new Intent(CameraSetupResultActivity.this, CameraBoundToAnotherHelpActivity.class);
        cameraNotResponsiveIntent.putExtra("device_type", deviceType);
        startActivity(cameraNotResponsiveIntent);

        ((SmartCareApplication)getApplication()).finishActiveActivity();
        finish();
    }

    /**
     * Each show method skips null views and only changes a visibility that differs, so calling one
     * twice, or before initViews has found the views, has no effect.
     */
    private void showSettingState() {
        if (null != setupProcessLayout && setupProcessLayout.getVisibility() != View.VISIBLE) {
            setupProcessLayout.setVisibility(View.VISIBLE);
        }
        if (null != setupSuccessLayout && setupSuccessLayout.getVisibility() != View.GONE) {
            setupSuccessLayout.setVisibility(View.GONE);
        }
        if (null != setupFailLayout && setupFailLayout.getVisibility() != View.GONE) {
            setupFailLayout.setVisibility(View.GONE);
        }
        if (null != actionbarLeftButton && actionbarLeftButton.getVisibility() != View.INVISIBLE) {
            actionbarLeftButton.setVisibility(View.INVISIBLE);
        }
        if (progressWheel != null) {
            progressWheel.setText(this.getString(R.string.setup_camera_setting));
        }
    }

    /**
     * Hides the progress, bound-to-another and failed layouts and shows the success layout.
     */
    private void showSuccessState() {
        if (null != setupProcessLayout && setupProcessLayout.getVisibility() != View.GONE) {
            setupProcessLayout.setVisibility(View.GONE);
        }
        if (null != setupSuccessLayout && setupSuccessLayout.getVisibility() != View.VISIBLE) {
            setupSuccessLayout.setVisibility(View.VISIBLE);
        }
        if (null != boundToAnotherLayout && boundToAnotherLayout.getVisibility() != View.GONE) {
            boundToAnotherLayout.setVisibility(View.GONE);
        }
        if (null != setupFailLayout && setupFailLayout.getVisibility() != View.GONE) {
            setupFailLayout.setVisibility(View.GONE);
        }
        if (null != actionbarLeftButton && actionbarLeftButton.getVisibility() != View.VISIBLE) {
            actionbarLeftButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Leaves only the failed layout visible and gives the action bar button a cross icon, so the
     * user can leave through it.
     */
    private void showFailedState() {
        if (null != setupProcessLayout && setupProcessLayout.getVisibility() != View.GONE) {
            setupProcessLayout.setVisibility(View.GONE);
        }
        if (null != setupSuccessLayout && setupSuccessLayout.getVisibility() != View.GONE) {
            setupSuccessLayout.setVisibility(View.GONE);
        }
        if (null != boundToAnotherLayout && boundToAnotherLayout.getVisibility() != View.GONE) {
            boundToAnotherLayout.setVisibility(View.GONE);
        }
        if (null != setupFailLayout && setupFailLayout.getVisibility() != View.VISIBLE){
            setupFailLayout.setVisibility(View.VISIBLE);
        }
        if (null != actionbarLeftButton && actionbarLeftButton.getVisibility() != View.VISIBLE) {
            actionbarLeftButton.setImageResource(R.drawable.cross_icon);
            actionbarLeftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as the failed view, except the bound-to-another layout is shown in place of the failed
     * layout.
     */
    private void showBoundToAnotherState() {
        if (null != setupProcessLayout && setupProcessLayout.getVisibility() != View.GONE) {
            setupProcessLayout.setVisibility(View.GONE);
        }
        if (null != setupSuccessLayout && setupSuccessLayout.getVisibility() != View.GONE) {
            setupSuccessLayout.setVisibility(View.GONE);
        }
        if (null != boundToAnotherLayout && boundToAnotherLayout.getVisibility() != View.VISIBLE) {
            boundToAnotherLayout.setVisibility(View.VISIBLE);
        }
        if (null != setupFailLayout && setupFailLayout.getVisibility() != View.GONE){
            setupFailLayout.setVisibility(View.GONE);
        }
        if (null != actionbarLeftButton && actionbarLeftButton.getVisibility() != View.VISIBLE) {
            actionbarLeftButton.setImageResource(R.drawable.cross_icon);
            actionbarLeftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops any running connection before releasing it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(smartConnection != null)
        {
            smartConnection.stop();
            smartConnection.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored on this screen.
    }

    /**
     * An inner class, so onTick and onFinish can update the activity's views and setupState
     * directly.
     */
    class SetupCountdownTimer extends CountDownTimer {

        public SetupCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end the text shows 0, the wheel is set full at 360 and the screen switches to
            // failed.
            countdownText.setText("0" + getString(R.string.second));
            progressWheel.setProgress(360);
            progressWheel.setText(getString(R.string.add_camera_failed));
            setupState = SetupState.SETUP_FAILED;
            showFailedState();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each one-second tick adds 4, so about 90 ticks reach 360, a full wheel; the text
            // shows whole seconds left, so 45 300 ms shows 45.
            progressWheel.incrementProgress(4);
            countdownText.setText(millisUntilFinished/1000+getString(R.string.seconds));
        }
    }
}
