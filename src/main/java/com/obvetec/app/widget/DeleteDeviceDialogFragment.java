/*
 * Asks the user to confirm deleting a device and forwards the answer to another fragment. onCreate
 * reads a device type from the arguments. onCreateView uses it to pick the confirmation text and
 * hint for the inflated popup. Both buttons route through onClick to the target fragment's
 * DeleteDeviceListener callbacks, so the caller must set the arguments and a target fragment
 * implementing that interface before showing it.
 */
package com.obvetec.app.widget;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obvetec.app.R;

/**
 * 设备删除确认Dialog
 */
public class DeleteDeviceDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Filled from the "deviceType" argument in onCreate, falling back to 0 when the key is absent.
     */
    private int deviceType;
    private Button confirmButton;
    private Button returnButton;

    /**
     * Listener to receive alert dialog button events.
     */
    public interface DeleteDeviceListener {

        /**
         * Delete device Listener
         */
        void onConfirm();

        /**
         * Return device Listener
         */
        void onReturn();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

        // getArguments must be non-null here, so the caller has to call setArguments before the
        // dialog is shown.
        Bundle arguments = getArguments();
        deviceType = arguments.getInt("deviceType", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_delete_device_popup, container);

        TextView tvDeleteHit1 = (TextView) view.findViewById(R.id.tvDeleteHit1);
        TextView tvDeleteHit2 = (TextView) view.findViewById(R.id.tvDeleteHit2);

        // type 1 is a gateway, types 7 and 12 are cameras
        if (deviceType == 1) {
            tvDeleteHit1.setText(R.string.deviceDetailSettingDelGatewayConfirm);
            tvDeleteHit2.setVisibility(View.VISIBLE);
        } else {
            tvDeleteHit1.setText(R.string.deviceDetailSettingDelDeviceConfirm);
            if (deviceType == 7 || deviceType == 12) {
                tvDeleteHit2.setText(R.string.deviceDetailSettingDelCameraHint);
                tvDeleteHit2.setVisibility(View.VISIBLE);
            } else {
                tvDeleteHit2.setText(R.string.deviceDetailSettingDelDeviceHint);
                tvDeleteHit2.setVisibility(View.VISIBLE);
            }
        }

        // Both buttons share this fragment as their click listener, and onClick tells them apart
        // by view id.
        confirmButton = (Button) view.findViewById(R.id.btConfirm);
        confirmButton.setOnClickListener(this);

        returnButton = (Button) view.findViewById(R.id.btReturn);
        returnButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Clicks go to the target fragment, and the call throws if it is unset or not a
        // DeleteDeviceListener. The dialog never dismisses itself here and cannot be cancelled, so
        // the listener must close it.
        switch (view.getId()) {
            case R.id.btConfirm:
                ((DeleteDeviceListener) getTargetFragment()).onConfirm();
                break;
            case R.id.btReturn:
                ((DeleteDeviceListener) getTargetFragment()).onReturn();
                break;
        }
    }
}
