/*
 * Walks the user through three preparation panels on one screen (placing the gateway, powering it
 * up and joining home Wi-Fi) by swapping which layout is visible on each button press, then hands
 * off to GatewaySetupActivity. While open it binds to SmartCareService so that leaving backward
 * can tell the service to exit and return to login. The serviceBound flag, set by the connection
 * callbacks, guards the service call and the unbind in onDestroy.
 */
package com.obvetec.app.suitesetupphase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.loginphase.LoginActivity;
import com.obvetec.app.service.SmartCareService;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

/**
 * @Description Interface act as a help user to find the gateway on shelf and power it up
 */
public class GatewayPreSetupActivity extends ScBaseActivityWithPopupAcb implements View.OnClickListener {

    /**
     * The panels are shown one at a time, in this order: onClick hides the current one and reveals
     * the next.
     */
    RelativeLayout gatewayPositionLayout, powerUpLayout, connectWifiLayout;
    Button alreadyKnownButton, powerUpNextButton, connectWifiNextButton;
    TextView greenLightText;
    SmartCareService smartCareService;

    /**
     * Set by the connection callbacks and cleared on unbind; smartCareService is used only while
     * this is true.
     */
    boolean serviceBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_pre_setup);

        setTitleResource(R.string.gateway_position_suggest);

        // Views are looked up only after setContentView, because findViewById searches the layout
        // that was just set.
        onNext2();

        // Bind to SmartCareService
        Intent intent = new Intent(this, SmartCareService.class);
        // Binding is asynchronous: serviceBound stays false until onServiceConnected runs, so a
        // back press before then skips the service exit and the jump to login.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * @Description load user interfaces for the gateway pre-setup flow
     */
    private void onNext2() {
        alreadyKnownButton = (Button) findViewById(R.id.btGatewayPositionAlreadyKnown);
        alreadyKnownButton.setOnClickListener(this);
        powerUpNextButton = (Button) findViewById(R.id.btPowerUpGateWayNext);
        powerUpNextButton.setOnClickListener(this);
        connectWifiNextButton = (Button) findViewById(R.id.btConnectToHomeWifiNext);
        connectWifiNextButton.setOnClickListener(this);
        greenLightText = (TextView) findViewById(R.id.tvGreenLightNotFlash);
        greenLightText.setOnClickListener(this);
        gatewayPositionLayout = (RelativeLayout) findViewById(R.id.llGatewayPosition);
        powerUpLayout = (RelativeLayout) findViewById(R.id.llPowerUpGateWay);
        connectWifiLayout = (RelativeLayout) findViewById(R.id.llConnectToHomeWifi);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btGatewayPositionAlreadyKnown:
                // Leaving the position panel enables home-up, which reaches leaveToLogin through
                // onOptionsItemSelected.
                setTitleResource(R.string.setup_gateway);
                setHomeUpEnabled(true);
                gatewayPositionLayout.setVisibility(View.GONE);
                powerUpLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btPowerUpGateWayNext:
                // Home-up is turned off on the Wi-Fi panel, so from there only the system back
                // key, through onBackPressed, leaves the screen.
                setHomeUpEnabled(false);
                powerUpLayout.setVisibility(View.GONE);
                connectWifiLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btConnectToHomeWifiNext:
                // finish() only marks this activity to close and the startActivity below still
                // runs, so the setup screen replaces this one instead of stacking above it.
                finish();
                startActivity(new Intent(this, GatewaySetupActivity.class));
                break;

            case R.id.tvGreenLightNotFlash:
                // The help screen is started without finishing, so returning from it shows the
                // same panel again.
                startActivity(new Intent(this, GatewayPreSetupHelpActivity.class));
                break;

            default:
                break;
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.logDebug("GatewayPreSetupActivity",
                "onOptionsItemSelected home item.getItemId()=" + item.getItemId());
        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:
            leaveToLogin();
            // Calling the superclass back handler directly skips this class's onBackPressed, which
            // would run leaveToLogin a second time.
            super.onBackPressed();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * @Description exit to the login page
     */
    private void leaveToLogin() {
        // The stored gateway UUID and login info are cleared whether or not the service is bound;
        // only the service exit and the login screen depend on the binding.
        Utils.setGatewayUuid(this, "");
        Utils.setLoginInfo(this, "");
        if (serviceBound) {
            smartCareService.exit();
            Intent intend2Login = new Intent(this, LoginActivity.class);
            startActivity(intend2Login);
        }
    }

    @Override
    public void onBackPressed() {
        leaveToLogin();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.logDebug("GatewayPreSetupActivity", "onDestroy");
        // Unbind from the service
        if (serviceBound) {
            // The flag keeps unbindService from being called when no connection has been reported.
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }
}
