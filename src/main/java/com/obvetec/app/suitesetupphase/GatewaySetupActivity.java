/*
 * Sends the home Wi-Fi name and password to a gateway through ElianNative smart connection, then
 * searches for the gateway with DeviceManager while a 120-second CountDownTimer drives a progress
 * wheel. Search callbacks advance setupStep, hand a found gateway to saveGateway, or flag a
 * gateway bound to another account; the timer's onFinish reads setupStep and gatewaySearchFailed
 * to choose which failure panel follows. Failure panels are posted through uiHandler with a delay
 * so the red error text is seen first. The resetWifiPwdFlag extra separates adding a gateway (-1)
 * from changing its Wi-Fi, which changes the hints, the retry target and the success exit.
 */
package com.obvetec.app.suitesetupphase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.manager.DeviceManager;
import app.manager.ResultCallback;

import com.mediatek.elian.ElianNative;
import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.loginphase.LoginActivity;
import com.obvetec.app.mainphase.MainActivity;
import com.obvetec.app.service.SmartCareService;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.ProgressWheel;
import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;

public class GatewaySetupActivity extends ScBaseActivityWithPopupAcb implements View.OnClickListener {

    // search gate way
    DeviceManager gatewaySearcher;

    /**
     * Each step of the flow is a separate panel; transitions hide one panel and show another by
     * hand, so a new panel has to be added to those hide lists.
     */
    RelativeLayout wifiInfoLayout, settingProcessLayout, setupSuccessLayout, connectFailLayout,
            setupFailLayout;
    EditText wifiSsidInput, wifiPwdInput;
    Button sendWifiInfoButton, setupSuccessNextButton, connectFailRetryButton, setupFailRetryButton;
    TextView setupFailResetText, setupFailResetDetailText;
    ProgressWheel progressWheel;
    TextView countdownText;
    private GatewayCountDownTimer countDownTimer;
    private ElianNative elianNative;
    /**
     * setupStep is 0 after sending Wi-Fi info, 1 once the search reports warning code 1, and 2
     * after success; onFinish uses it to pick the failure message. resetWifiPwdFlag stays -1 when
     * the launching intent has no such extra, which is the add-gateway flow.
     */
    int setupStep = 0, resetWifiPwdFlag = -1;
    /**
     * The step constants serve both as uiHandler message codes and as thresholds for setupStep in
     * onFinish; messageDelayMs is the 5 s pause before a failure panel replaces the progress view.
     */
    private final int stepOne = 1, stepTwo = 2, stepThree = 3, stepFour = 4, messageDelayMs = 5000;
    SmartCareService smartCareService;
    /**
     * gatewaySearchFailed is set only in the error branch for code 41 and reset on each send;
     * while true, home-up leads to the bound-to-another panel.
     */
    boolean serviceBound = false, gatewaySearchFailed = false;
    RelativeLayout boundToAnotherLayout;
    Button boundToAnotherButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_setup);
        setTitleResource(R.string.setup_gateway);
        setHomeUpEnabled(true);

        // Read before the views are set up because initViews and the click handlers depend on it.
        resetWifiPwdFlag = getIntent().getIntExtra("resetWifiPwdFlag", -1);
        initViews();
        initWarningBar();
        onNext2();
        gatewaySearcher = DeviceManager.getInstance(this);
        // 120000 ms with a 1000 ms interval gives roughly one onTick per second for two minutes,
        // each adding three progress increments.
        countDownTimer = new GatewayCountDownTimer(120000, 1000);
        // Bind to SmartCareService
        Intent intent = new Intent(this, SmartCareService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.logDebug("GatewaySetupActivity", "onDestroy");
        // Unbind from the service
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * @Description load the elian smart connection library and create its instance
     */
    private void onNext2() {
        ElianNative.a();
        elianNative = new ElianNative();
        AppLog.logDebug("GatewaySetupActivity", "elian libVersion="
                + elianNative.GetLibVersion() + ",protoVersion=" + elianNative.GetProtoVersion());
    }

    /**
     * @Description init views
     */
    private void initViews() {
        wifiInfoLayout = (RelativeLayout) findViewById(R.id.llSetWifiSsidPwd);
        wifiSsidInput = (EditText) findViewById(R.id.etWifiSSID);
        // With no SSID the field shows the placeholder "---", which onClick treats as no Wi-Fi and
        // refuses to send.
        String currentSSID = Utils.getCurrentWifiSsid(this);
        if (currentSSID != null) {
            wifiSsidInput.setText(currentSSID);
        } else {
            wifiSsidInput.setText("---");
        }
        wifiSsidInput.setOnFocusChangeListener(focusChangeListener);
        wifiPwdInput = (EditText) findViewById(R.id.etWifiPwd);
        wifiPwdInput.setOnFocusChangeListener(focusChangeListener);
        sendWifiInfoButton = (Button) findViewById(R.id.btSendWifiInfo2Gateway);
        sendWifiInfoButton.setOnClickListener(this);
        settingProcessLayout = (RelativeLayout) findViewById(R.id.llSettingProcess);
        progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
        countdownText = (TextView) findViewById(R.id.tvCountdownTimeText);
        setupSuccessLayout = (RelativeLayout) findViewById(R.id.llGatewaySetupSuccessful);
        setupSuccessNextButton = (Button) findViewById(R.id.btGatewaySetupSuccessfulNext);
        setupSuccessNextButton.setOnClickListener(this);
        connectFailLayout = (RelativeLayout) findViewById(R.id.llConnectToHomeWifiFail);
        connectFailRetryButton = (Button) findViewById(R.id.btConnectToHomeWifiFailretry);
        connectFailRetryButton.setOnClickListener(this);
        setupFailLayout = (RelativeLayout) findViewById(R.id.llGatewaySetupFail);
        setupFailRetryButton = (Button) findViewById(R.id.btGatewaySettingFailRetry);
        setupFailRetryButton.setOnClickListener(this);
        setupFailResetText = (TextView) findViewById(R.id.tvGatewaySettingFailReset);
        setupFailResetDetailText = (TextView) findViewById(R.id.tvGatewaySettingFailResetDetail);
        boundToAnotherLayout = (RelativeLayout) findViewById(R.id.rl_gateway_bound_to_another);
        boundToAnotherButton = (Button) findViewById(R.id.bt_gateway_bound_to_another);
        boundToAnotherButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_gateway_bound_to_another:
                boundToAnotherLayout.setVisibility(View.GONE);
                setupFailLayout.setVisibility(View.VISIBLE);
                connectFailLayout.setVisibility(View.GONE);
                settingProcessLayout.setVisibility(View.GONE);
                wifiInfoLayout.setVisibility(View.GONE);
                getActionBar().setHomeAsUpIndicator(R.drawable.back);
                setHomeUpEnabled(true);
                break;

            case R.id.btSendWifiInfo2Gateway:
                // Moving focus to the button takes it off the text fields, so their focus-change
                // listener fires before their text is read.
                v.requestFocusFromTouch();
                String wifiSSID = wifiSsidInput.getText().toString();
                String wifiPwd = wifiPwdInput.getText().toString();
                if (wifiSSID.equals("---")) {
                    // no wifi signal, give a warning text that can not find wifi, need retry
                    showWarningText(R.string.wifi_not_find_please_retry);
                } else {
                    // Smart connection starts before the timer and search; the success, reset-done
                    // and timeout paths each stop it with StopSmartConnection.
                    elianNative.InitSmartConnection(null, 1, 1);
                    elianNative.StartSmartConnection(wifiSSID, wifiPwd, Utils.getSmartConnectionExtra(this));
                    setHomeUpEnabled(false);
                    // Resetting the step and failure flag makes a retry from the Wi-Fi panel begin
                    // in the same state as the first attempt.
                    setupStep = 0;
                    gatewaySearchFailed = false;
                    // start the count down
                    countDownTimer.start();
                    progressWheel.resetProgress();
                    progressWheel.setTextColor(Color.parseColor("#787878"));
                    wifiInfoLayout.setVisibility(View.GONE);
                    settingProcessLayout.setVisibility(View.VISIBLE);
                    progressWheel.setText(getString(R.string.gateway_setting_process1_send_wifiinfo));
                    // start to search gate way after connect wifi
                    gatewaySearcher.searchGateway(searchCallback);
                }
                break;

            case R.id.btConnectToHomeWifiFailretry:
                connectFailLayout.setVisibility(View.GONE);
                // The failure text depends on the flow: -1 shows the add-gateway reset hints, any
                // other value the change-Wi-Fi hints.
                if (resetWifiPwdFlag == -1) {
                    // ussally be done when adding gateway, not changing wifi
                    setupFailResetText.setText(R.string.gateway_setting_fail_reset);
                    setupFailResetDetailText.setText(R.string.gateway_setting_fail_reset_hit1);
                } else {
                    // change wifi detail hint
                    setupFailResetText.setText(R.string.deviceDetailSettingWifiResetPasswordFailed);
                    setupFailResetDetailText
                            .setText(R.string.deviceDetailSettingWifiResetPasswordHint3);
                }
                setupFailLayout.setVisibility(View.VISIBLE);
                getActionBar().setHomeAsUpIndicator(R.drawable.back);
                setHomeUpEnabled(true);
                break;

            case R.id.btGatewaySettingFailRetry:
                // In the change-Wi-Fi flow, retry returns to the Wi-Fi form in this same activity;
                // return skips restarting the pre-setup screens.
                if (resetWifiPwdFlag != -1) {
                    // from the change wifi activity, retry to another step
                    boundToAnotherLayout.setVisibility(View.GONE);
                    setupFailLayout.setVisibility(View.GONE);
                    connectFailLayout.setVisibility(View.GONE);
                    settingProcessLayout.setVisibility(View.GONE);
                    wifiInfoLayout.setVisibility(View.VISIBLE);
                    return;
                }

                // In the add-gateway flow, retry restarts from the pre-setup screens and closes
                // this one.
                startActivity(new Intent(this, GatewayPreSetupActivity.class));
                finish();
                break;

            case R.id.btGatewaySetupSuccessfulNext:
                finish();
                // Only a flag of exactly 1 skips opening MainActivity; -1 and any other value open
                // it.
                if (resetWifiPwdFlag != 1) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * handler that connect the activity and the activity UI interface
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // stepOne and stepTwo lead to the same connection-failure panel; they differ only in
            // which timeout message onFinish showed beforehand.
            case stepOne:
                settingProcessLayout.setVisibility(View.GONE);
                connectFailLayout.setVisibility(View.VISIBLE);
                setHomeUpEnabled(false);
                break;

            case stepTwo:
                settingProcessLayout.setVisibility(View.GONE);
                connectFailLayout.setVisibility(View.VISIBLE);
                setHomeUpEnabled(false);
                break;

            case stepThree:
                // stepThree is posted only from onWarning code 2, and only when the flag is not
                // -1.
                onResetPasswordDone();
                break;

            case stepFour:
                settingProcessLayout.setVisibility(View.GONE);
                boundToAnotherLayout.setVisibility(View.VISIBLE);
                setHomeUpEnabled(false);
                // Home-up is disabled so the panel's button, which opens the setup-failure panel,
                // is the way on.
                break;

            default:
                break;
            }
        }
    };

    /**
     * @Description onResetGatewayPasswordDone, stop polling and go to relevant activity
     */
    private void onResetPasswordDone() {
        AppLog.logDebug("GatewaySetupActivity", "resetGatewayPasswordDone");
        // Same finishing steps as saveGateway but nothing goes into the database; only the SSID is
        // stored, and setupStep 2 makes both onFinish branches inapplicable.
        elianNative.StopSmartConnection();
        Utils.setGatewayWifiSsid(this, wifiSsidInput.getText().toString());
        countDownTimer.cancel();
        setupStep = 2;
        settingProcessLayout.setVisibility(View.GONE);
        setupSuccessLayout.setVisibility(View.VISIBLE);
    }

    // callback for count down
    class GatewayCountDownTimer extends CountDownTimer {

        public GatewayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            progressWheel.incrementProgress();
            progressWheel.incrementProgress();
            progressWheel.incrementProgress();
            countdownText.setText("0" + getString(R.string.seconds));
            elianNative.StopSmartConnection();
            if (gatewaySearchFailed == true) {
                /** the gateway is bound to another account, the search callback handles the UI */
                return;
            }

            // With stepTwo 2 and stepThree 3 the thresholds are 1 and 2: setupStep 0 shows the
            // network error and posts stepTwo, setupStep 1 shows the setup error and posts
            // stepOne, and setupStep 2 matches neither, so nothing is posted.
            if (setupStep < stepTwo - 1) {
                progressWheel.setText(getString(R.string.gateway_setting_process2_connect_network_error));
                progressWheel.setTextColor(Color.RED);
                uiHandler.sendEmptyMessageDelayed(stepTwo, messageDelayMs);
            } else if (setupStep < stepThree - 1) {
                progressWheel.setText(getString(R.string.gateway_setting_process3_setup_gateway_error));
                progressWheel.setTextColor(Color.RED);
                uiHandler.sendEmptyMessageDelayed(stepOne, messageDelayMs);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 90500 ms left gives 90, so the message changes on
            // the tick that falls about 30 s into the count.
            long seconds = (millisUntilFinished / 1000);
            if (seconds == 90) {
                progressWheel.setText(getString(R.string.gateway_setting_process2_connect_network));
            }
            progressWheel.incrementProgress();
            progressWheel.incrementProgress();
            progressWheel.incrementProgress();
            countdownText.setText(seconds + "" + getString(R.string.seconds));
        }
    }

    // Defines callbacks for service binding, passed to bindService()
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to SmartCareService, cast the IBinder and get
            // the SmartCareService instance
            SmartCareService.LocalBinder binder = (SmartCareService.LocalBinder) service;
            smartCareService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    ResultCallback searchCallback = new ResultCallback<ArrayList<String>>() {
        @Override
        public void onSuccess(ArrayList<String> deviceInfoList) {
            // The list is read by position (0 UUID, 1 model, 2 version), so it needs at least
            // three entries; the model is only logged.
            AppLog.logDebug("SearchGatewayActivity", "Found Gateway! " + "UUID="
                    + deviceInfoList.get(0) + "," + "Model=" + deviceInfoList.get(1) + ","
                    + "Version=" + deviceInfoList.get(2));
            saveGateway(deviceInfoList.get(0), deviceInfoList.get(2));
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            AppLog.logDebug("GatewaySetupActivity", "searchGateWayCallback onFailure errorCode="
                    + errorCode + ",errorMsg=" + errorMsg);
            // Other error codes are only logged; the timer keeps running and its onFinish decides
            // the panel.
            if (errorCode == 41) {
                /** the gateway is bound to another account */
                gatewaySearchFailed = true;
                progressWheel.setText(getString(R.string.gateway_setting_process3_setup_gateway_error));
                progressWheel.setTextColor(Color.RED);
                countDownTimer.cancel();
                // Cancelling the timer keeps onFinish from posting a second failure panel over the
                // bound-to-another one.
                uiHandler.sendEmptyMessageDelayed(stepFour, messageDelayMs);
            }
        }

        @Override
        public void onWarning(int code, String message) {
            super.onWarning(code, message);
            switch (code) {
                case 1:
                    // Moving setupStep to 1 changes a later timeout message from the network error
                    // to the setup error.
                    setupStep = 1;
                    progressWheel.setText(getString(R.string.gateway_setting_process3_setup_gateway));
                    break;

                case 2:
                    // In the add-gateway flow code 2 is ignored and completion waits for
                    // onSuccess; otherwise it ends setup without a search result.
                    if (resetWifiPwdFlag == -1) {
                        break;
                    }
                    uiHandler.sendEmptyMessage(stepThree);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @Description save the gateway that added into the local db, stop polling and change ui text
     * and interface
     */
    private void saveGateway(String gatewayUUID, String gatewayVersion) {
        elianNative.StopSmartConnection();
        ScDevice device = new ScDevice();
        device.setDeviceType(1);
        device.setDeviceId(gatewayUUID);
        device.setDeviceVersion(gatewayVersion);
        device.setFamily(gatewayUUID);

        Utils.setGatewayUuid(this, gatewayUUID);
        Utils.setGatewayWifiSsid(this, wifiSsidInput.getText().toString());

        // add gateway into database
        ScGateway gateway = DbHelper.getGatewayFromUuid(gatewayUUID);
        // Deleting any existing row for this UUID before saving a fresh one leaves a single record
        // tied to the current account's user rather than a duplicate.
        if (gateway != null) {
            gateway.delete();
        }
        gateway = new ScGateway();
        gateway.setGatewayUuid(gatewayUUID);
        gateway.setUser(DbHelper.getUserByAccount(Utils.getAccount(this)));
        gateway.setGatewayVersionName(gatewayVersion);
        gateway.save();
        countDownTimer.cancel();
        setupStep = 2;
        settingProcessLayout.setVisibility(View.GONE);
        setupSuccessLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.logDebug("GatewaySetupActivity",
                "onOptionsItemSelected home item.getItemId()=" + item.getItemId());
        // Handle item selection
        switch (item.getItemId()) {
            // States are checked in order: change-Wi-Fi flow (flag 1) just goes back; a bound
            // gateway returns to its panel; the setup-failure panel steps back to the
            // connection-failure panel; otherwise the user is logged out.
            case android.R.id.home:
                if (resetWifiPwdFlag == 1) {
                    super.onBackPressed();
                    return true;
                }

                if (gatewaySearchFailed == true) {
                    /** gateway bind to another */
                    boundToAnotherLayout.setVisibility(View.VISIBLE);
                    setupFailLayout.setVisibility(View.GONE);
                    settingProcessLayout.setVisibility(View.GONE);
                    setHomeUpEnabled(false);
                    return true;
                }
                if (setupFailLayout != null && setupFailLayout.getVisibility() == View.VISIBLE) {
                    settingProcessLayout.setVisibility(View.GONE);
                    setupFailLayout.setVisibility(View.GONE);
                    connectFailLayout.setVisibility(View.VISIBLE);
                    setHomeUpEnabled(false);
                    return true;
                }
                logoutToLogin();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * @Description exit to the login page
     */
    private void logoutToLogin() {
        // Unlike leaveToLogin in the pre-setup screen, this always finishes, even when the service
        // is not bound and no login screen was started.
        Utils.setGatewayUuid(this, "");
        Utils.setLoginInfo(this, "");
        if (serviceBound) {
            smartCareService.exit();
            Intent intend2Login = new Intent(this, LoginActivity.class);
            startActivity(intend2Login);
        }
        finish();
    }

    /**
     * Empty override: the system back key does nothing on this screen, so it is left only through
     * home-up or the panel buttons.
     */
    @Override
    public void onBackPressed() {
    }
}
