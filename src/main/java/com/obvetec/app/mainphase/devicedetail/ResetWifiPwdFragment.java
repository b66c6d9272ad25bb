/*
 * Explains the gateway Wi-Fi password reset and hands off to gateway setup. The page is reached
 * from the Wi-Fi row of the device settings page. Its one button starts GatewaySetupActivity with
 * the extra "resetWifiPwdFlag" set to 1, then finishes the host DeviceDetailActivity, so Back from
 * setup does not return to device details.
 */
package com.obvetec.app.mainphase.devicedetail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvetec.app.R;
import com.obvetec.app.suitesetupphase.GatewaySetupActivity;

public class ResetWifiPwdFragment extends Fragment {

    private Context context;
    Button alreadyKnownButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for the Intent and for the cast in the click handler, so the host
        // must be a DeviceDetailActivity.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.fragment_device_detail_setting_reset_wifi_pwd, container, false);
        alreadyKnownButton = (Button)rootView.findViewById(R.id.btAlreadyKnown);
        alreadyKnownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GatewaySetupActivity.class);
                intent.putExtra("resetWifiPwdFlag",1);
                // The host is finished only after startActivity, so the setup screen replaces the
                // details screen.
                startActivity(intent);
                ((DeviceDetailActivity)context).finish();
            }
        });
        return rootView;
    }

}
