/*
 * Lets the user rename the device held by the host DeviceDetailActivity. onAttach must run before
 * onCreateView, because the current name, used as the edit hint, comes from the device fetched
 * there. Save checks the length locally and shows a warning if it is out of range. Otherwise it
 * calls DeviceManager.renameDeviceByUUID. Success toasts and finishes the activity with RESULT_OK;
 * failure toasts and keeps the page open so the user can retry.
 */
package com.obvetec.app.mainphase.devicedetail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;

import app.manager.DeviceManager;
import app.manager.ResultCallback;

public class UpdateDeviceNameFragment extends Fragment {

    DeviceManager deviceRepository;
    View warningIcon;
    TextView warningText;
    /**
     * The warning views and the edit field are fields so the click and focus listeners can reach
     * them after onCreateView returns.
     */
    EditText deviceNameEdit;

    private Context context;
    private ScDevice device;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        device = ((DeviceDetailActivity)context).getDevice();
        deviceRepository = DeviceManager.getInstance(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_device_detail_setting_update,container,false);

        warningIcon = rootView.findViewById(R.id.iv_warning_msg);
        warningText = (TextView)rootView.findViewById(R.id.tv_warning_text);

        /* substitute Device Name by edit Text */
        deviceNameEdit = (EditText)rootView.findViewById(R.id.etDeviceName);
        // The old name is only a hint, not text, so saving an untouched field reads an empty
        // string and fails the length check.
        deviceNameEdit.setHint(device.getDeviceName());
        // Any focus change, gained or lost, hides the warning icon. The warning text is left as it
        // was.
        deviceNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (warningIcon != null) {
                    warningIcon.setVisibility(View.GONE);
                }
            }
        });


        //Save device name
        Button saveButton = (Button)rootView.findViewById(R.id.btSaveDeviceName);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceName = deviceNameEdit.getText().toString();

                // Accepts 1 to 16 characters as counted by String.length. For example, "Kitchen"
                // (7) passes, while a 17-character name or an empty field shows the warning and
                // stops. Spaces are not trimmed, so "  " passes.
                if (deviceName.length() < 1 || deviceName.length() > 16) {
                    if (warningText != null && warningIcon != null) {
                        warningIcon.setVisibility(View.VISIBLE);
                        warningText.setText(R.string.warning_device_name_format_wrong);
                    }
                    return;
                }
                // Always true here, because empty names already returned above.
                if (deviceName.length() >= 1) {
                    deviceRepository.renameDeviceByUUID(device.getDeviceId(), deviceName, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // A successful rename toasts, then finishes the whole activity with
                            // RESULT_OK instead of popping back to the settings page.
                            Toast.makeText(context,
                                    R.string.deviceDetailSettingRenameSuccessful,
                                    Toast.LENGTH_SHORT)
                                    .show();
                            ((DeviceDetailActivity)context).setResult(Activity.RESULT_OK);
                            ((DeviceDetailActivity)context).finish();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // On failure the page stays open with the typed name, so the user can
                            // press save again.
                            Toast.makeText(context,
                                    R.string.deviceDetailSettingRenameFail,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        });

        //return root view
        return rootView;
    }

}
