/*
 * Shows one device's detail page. The static start method launches it for a result, passing the
 * device id. onCreate loads the device and gateway rows through DbHelper, computes the online
 * state once, builds a custom action bar with back and settings buttons, and adds
 * DeviceDetailFragment on first creation. The public getters and show methods let code holding the
 * activity read that state and recolor the bar. The gateway update flow runs as a view-less
 * GatewayUpdateFragment; it starts only when the stored next version code is above the current
 * one.
 */
package com.obvetec.app.mainphase.devicedetail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivity;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.GatewayUpgradeDialog;

import app.manager.DeviceManager;
import app.manager.ResultCallback;

/**
 * Detail page of one device: DeviceDetailFragment first, then in fragment_container the settings
 * (action bar's right button), rename and gateway Wi-Fi pages. The caller gets RESULT_OK when the
 * device was deleted or renamed and 1 when the gateway, with its family, was deleted.
 */
public class DeviceDetailActivity extends ScBaseActivity {

    /**
     * Null when the id matches no row; the title then stays empty and online is false.
     */
    private ScDevice device;
    /**
     * Computed once in onCreate and never refreshed while the page is open.
     */
    private boolean online;
    private ImageButton rightButton;

    public static void start(Activity activity, int type, String deviceId, int requestCode) {
        Intent intent = new Intent(activity, DeviceDetailActivity.class);
        intent.putExtra("deviceType", type);
        intent.putExtra(Utils.EXTRA_DEVICE_ID, deviceId);
        // The caller receives requestCode back along with the result.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);

        device = DbHelper.getDeviceById(getIntent().getStringExtra(Utils.EXTRA_DEVICE_ID));
        // Online as DetailReceiver works it out: the device and its gateway both online.
        ScDevice gateway = DbHelper.getDeviceById(Utils.getGatewayUuid(this));
        // A missing gateway row counts as online. For example, device online with no gateway row
        // gives true, while device online with gateway offline gives false.
        online = device != null && device.isOnline() && (gateway == null || gateway.isOnline());

        // Inflated with no parent, so its size comes from the MATCH_PARENT params passed to
        // setCustomView.
        View bar = getLayoutInflater().inflate(R.layout.actionbar_with_two_buttons, null);
        ActionBar ab = getActionBar();
        ab.setCustomView(bar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ((TextView) bar.findViewById(R.id.actionbar_title)).setText(device != null ? device.getDeviceName() : "");
        bar.findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rightButton = (ImageButton) bar.findViewById(R.id.actionbar_right);
        rightButton.setImageResource(android.R.drawable.ic_menu_manage);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace plus addToBackStack lets Back return to the detail fragment instead of
                // closing the activity.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new DeviceDetailSettingFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });

        // On recreation the FragmentManager restores the fragment itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new DeviceDetailFragment()).commit();
        }
    }

    public ScDevice getDevice() {
        return device;
    }

    public boolean isDeviceOnline() {
        return online;
    }

    public Boolean onNext2() {
        // Returns the same value as isDeviceOnline, boxed as a Boolean.
        return online;
    }

    public void showOnlineState() {
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.device_detail_bg_online));
    }

    public void showOfflineState() {
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.device_detail_bg_offline));
    }

    public void setRightButtonVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space in the bar layout.
        rightButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Starts the gateway's firmware update when the cloud has announced a newer version.
     */
    public void showGatewayUpdateFragment() {
        ScGateway gateway = DbHelper.getGatewayFromUuid(Utils.getGatewayUuid(this));
        // With current 5 and next 5 the toast shows; with next 6 the update starts. A missing
        // gateway row also shows the toast.
        if (gateway == null || gateway.getGatewayNextVersionCode() <= gateway.getGatewayVersionCode()) {
            Toast.makeText(this, R.string.gateway_is_latest_version, Toast.LENGTH_SHORT).show();
            return;
        }
        // Added with a tag and no container, so the fragment has no view and only drives the
        // dialog and the request.
        getFragmentManager().beginTransaction().add(new GatewayUpdateFragment(), "GatewayUpdate").commit();
    }

    /**
     * Sends the update to the gateway and shows its progress in GatewayUpgradeDialog, whose
     * buttons come back here.
     */
    public static class GatewayUpdateFragment extends Fragment implements GatewayUpgradeDialog.UpgradeActionListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // If a dialog is already showing, for instance after recreation, this returns early
            // and skips both a second dialog and a second update request.
            if (getFragmentManager().findFragmentByTag("GatewayUpgradeDialog") != null) {
                return;
            }
            final GatewayUpgradeDialog dialog = new GatewayUpgradeDialog();
            // The target fragment is how the dialog's buttons reach onReturn on this instance.
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "GatewayUpgradeDialog");

            ScGateway gateway = DbHelper.getGatewayFromUuid(Utils.getGatewayUuid(getActivity()));
            // The next version code is narrowed from long to int for the call.
            DeviceManager.getInstance(getActivity()).appUpdateGateway(gateway.getGatewayUuid(),
                    (int) gateway.getGatewayNextVersionCode(), (byte) 1, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            dialog.showUpgraded();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // Every error code is shown to the user as a timeout.
                            dialog.showTimeout();
                        }
                    });
        }

        @Override
        public void onReturn() {
            ((GatewayUpgradeDialog) getFragmentManager().findFragmentByTag("GatewayUpgradeDialog")).dismissAllowingStateLoss();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
