/*
 * Shows the settings page for the device held by the host DeviceDetailActivity. onAttach must run
 * before onCreateView, because it captures the activity and the device. The page fills the common
 * name, model and version rows, then adds a Wi-Fi row for type 1 (gateway) or three sensor toggles
 * for type 2. Deletion goes through DeleteDeviceDialogFragment; the DeleteDeviceListener methods
 * onConfirm and onReturn handle its outcome. On a successful delete the page clears local data,
 * dismisses the popup, sets the activity result and finishes the activity. The name and Wi-Fi rows
 * swap in editing fragments on the back stack, and read-only mode hides or disables every editing
 * control.
 */
package com.obvetec.app.mainphase.devicedetail;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.DeleteDeviceDialogFragment;
import com.obvetec.app.widget.ToggleButton;
import com.obvetec.scsdk.util.AppLog;

import java.io.File;

import app.manager.DeviceManager;
import app.manager.ResultCallback;

public class DeviceDetailSettingFragment extends Fragment implements DeleteDeviceDialogFragment.DeleteDeviceListener {

    /**
     * The host activity, kept so the code can cast it to DeviceDetailActivity for the device, the
     * fragment manager, setResult and finish.
     */
    private Context context;
    /**
     * The device shown on this page, shared with the host activity. The toggle listeners mutate
     * and save it directly.
     */
    private ScDevice device;
    DeviceManager deviceRepository;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The host must be a DeviceDetailActivity, or this cast and the later ones throw
        // ClassCastException.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_device_detail_setting, container, false);

        /* bind UI widget */
        bindDeviceInfo(rootView);
        // type 1: gateway, type 2: multi-sensor
        if (device.getDeviceType() == 1) {
            // This runs after bindDeviceInfo, so the gateway's model and version overwrite the
            // device values already placed in the same two text views.
            bindGatewayInfo(rootView);

        } else if (device.getDeviceType() == 2) {
            // Device types other than 1 and 2 get only the common rows.
            bindMultiSensorSettings(rootView);
        }

        /* return root view */
        return rootView;
    }

    /**
     * Bind basic device information
     */
    private void bindDeviceInfo(View rootView) {

        /* set device name */
        TextView nameTextView = (TextView)rootView.findViewById(R.id.tvDeviceName);
        nameTextView.setText(device.getDeviceName());

        ImageView rightArrowImageView = (ImageView)rootView.findViewById(R.id.device_name_right_arrow);

        /* set device mode (version) */
        TextView modeTextView = (TextView)rootView.findViewById(R.id.tvDeviceMode);
        // The model row shows the device's version string. The numeric version goes in the
        // software version row below.
        modeTextView.setText(device.getDeviceVersion());

        /* set device software version */
        TextView versionTextView = (TextView)rootView.findViewById(R.id.tvDeviceSoftwareVersion);
        // Types 7 and 12 show a manufacture string instead of the numeric version. The same two
        // types are the only ones with local data files in deleteDeviceFiles.
        if (device.getDeviceType() == 7 || device.getDeviceType() == 12) {
            versionTextView.setText(device.getDeviceManufactureString());
        } else {
            versionTextView.setText(String.valueOf(device.getDeviceVersionNum()));
        }

        /* (clickable) device detail setting item: device name */
        RelativeLayout nameSettingItem = (RelativeLayout)rootView.findViewById(R.id.llDeviceName);
        nameSettingItem.setOnClickListener(onNameClickListener);

        /* (clickable) delete device button */
        Button delBtn = (Button)rootView.findViewById(R.id.btDelDevice);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteDeviceDialogFragment delFrag = new DeleteDeviceDialogFragment();
                // The target fragment, with request code 1, lets the dialog reach this fragment,
                // which implements DeleteDeviceListener.
                delFrag.setTargetFragment(DeviceDetailSettingFragment.this, 1);

                //send device type to the delete dialog
                Bundle sendDeviceInfo = new Bundle();
                // The dialog receives the device type under the key "deviceType".
                sendDeviceInfo.putInt("deviceType", device.getDeviceType());
                delFrag.setArguments(sendDeviceInfo);

                // The tag "DeleteDevicePopup" is the one dismissDeletePopup searches for. Changing
                // it in one place breaks dismissal.
                delFrag.show(((Activity) context).getFragmentManager(), "DeleteDevicePopup");
            }
        });

        // Read-only mode hides the name arrow, disables the name row and removes the delete button
        // from the layout entirely.
        if(Utils.isReadOnlyMode(context)){
            rightArrowImageView.setVisibility(View.INVISIBLE);
            nameSettingItem.setEnabled(false);

            delBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the delete dialog by its tag and does nothing if none is showing.
     * dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss would throw when a
     * callback arrives after the activity saved its state.
     */
    public void dismissDeletePopup() {
        Activity activity = ((Activity)context);
        Fragment deviceDetailSettingFragment = activity.getFragmentManager().findFragmentByTag("DeleteDevicePopup");
        if (deviceDetailSettingFragment != null) {
            DialogFragment dialogFragment = (DialogFragment)deviceDetailSettingFragment;
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onConfirm() {
        // A gateway deletion removes the whole family, keyed by the stored gateway UUID rather
        // than this device's id.
        if (device.getDeviceType() == 1) {
            deviceRepository.delFamilyByGatewayUUID(Utils.getGatewayUuid(context), new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Success clears local data through DbHelper. The result code 1
                    // (RESULT_FIRST_USER) lets the caller tell a gateway deletion apart from
                    // RESULT_OK (-1), which is used for other devices.
                    DbHelper.clearLocalData();
                    dismissDeletePopup();
                    ((DeviceDetailActivity)context).setResult(1);
                    ((DeviceDetailActivity)context).finish();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Gateway failures are shown to the user as a toast with the code and message,
                    // and the page stays open.
                    dismissDeletePopup();
                    Toast.makeText(context,
                            "delDeviceByUUID errorCode=" + errorCode + ",errorMsg=" + errorMsg,
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            deviceRepository.deleteDeviceByUUID(device.getDeviceId(), new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Local files are removed before the broadcast, so receivers of
                    // ACTION_DEVICE_DELETED no longer find them.
                    deleteDeviceFiles(device);

                    Intent intent = new Intent(Utils.ACTION_DEVICE_DELETED);
                    context.sendBroadcast(intent);

                    dismissDeletePopup();
                    ((DeviceDetailActivity)context).setResult(Activity.RESULT_OK);
                    ((DeviceDetailActivity)context).finish();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Non-gateway failures only dismiss the popup and log. The user sees no
                    // message and the page stays open.
                    dismissDeletePopup();
                    AppLog.logDebug("DeviceDetailSettingFragment",
                            "delDeviceByUUID errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                }
            });
        }
    }

    /**
     * 删除设备的本地化文件
     */
    private void deleteDeviceFiles(ScDevice device) {
        if (device == null) {
            return;
        }

        // Only types 7 and 12 keep per-device files. All four paths are derived from the device
        // UUID through Utils.
        if (device.getDeviceType() == 7 ||
                device.getDeviceType() == 12) {
            String uuid = device.getDeviceId();

            File xml_data_file = new File(Utils.getXmlDataPath(uuid));
            if (xml_data_file.exists()) {
                deleteRecursively(xml_data_file);
            }

            File pesk_data_file = new File(Utils.getPeskDataPath(uuid));
            if (pesk_data_file.exists()) {
                deleteRecursively(pesk_data_file);
            }

            File fvc_data_file = new File(Utils.getFvcDataPath(uuid));
            if (fvc_data_file.exists()) {
                deleteRecursively(fvc_data_file);
            }

            File ecg_data_file = new File(Utils.getEcgDataPath(uuid));
            if (ecg_data_file.exists()) {
                // The ECG path gets a single delete call rather than deleteRecursively, so it is
                // handled as one file.
                ecg_data_file.delete();
            }
        }
    }

    /**
     * 删除文件; 若为文件夹, 先删除其直接子文件再删除文件夹
     * @param fileOrDirectory 要删除的文件/文件夹
     */
    private void deleteRecursively(File fileOrDirectory) {
        // The return values of delete() are not checked, so a path that cannot be removed is left
        // in place without notice.
        if (!fileOrDirectory.exists()) {
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                // File.delete only removes empty directories, so a child folder that has contents
                // of its own stays, and so does its parent.
                child.delete();
            }
            fileOrDirectory.delete();

        } else {
            fileOrDirectory.delete();
        }
    }

    @Override
    public void onReturn() {
        // Cancelling only closes the popup and leaves the device untouched.
        dismissDeletePopup();
    }

    /**
     * Bind gateway device settings
     */
    private void bindGatewayInfo(View rootView){

        // The gateway record comes from the local database by the stored gateway UUID, not by
        // device.getDeviceId().
        ScGateway gateway = DbHelper.getGatewayFromUuid(Utils.getGatewayUuid(context));

        TextView modelDetailTextView = (TextView)rootView.findViewById(R.id.tvDeviceMode);
        modelDetailTextView.setText(gateway.getGatewayModel());

        TextView softVerTextView = (TextView)rootView.findViewById(R.id.tvDeviceSoftwareVersion);
        softVerTextView.setText(gateway.getGatewayVersionName());

        /* set wifi */
        RelativeLayout wifiEditText = (RelativeLayout)rootView.findViewById(R.id.llGatewayWifi);
        // Only the gateway path makes the Wi-Fi row and its separator visible.
        wifiEditText.setVisibility(LinearLayout.VISIBLE);
        wifiEditText.setOnClickListener(onWifiClickListener);

        if(Utils.isReadOnlyMode(context)){
            View rightArrow = rootView.findViewById(R.id.gateway_wifi_ssid_right_arrow);
            rightArrow.setVisibility(View.INVISIBLE);

            // In read-only mode the Wi-Fi row is disabled, so onWifiClickListener never fires.
            wifiEditText.setEnabled(false);
        }

        ImageView seperateImgView = (ImageView) rootView.findViewById(R.id.ivWifiSeparation);
        seperateImgView.setVisibility(View.VISIBLE);

        TextView wifiName = (TextView) rootView.findViewById(R.id.tvGatewayWifiName);
        String wifiSSID = Utils.getGatewayWifiSsid(context);
        // A missing SSID shows the placeholder "---".
        if (wifiSSID != null){
            wifiName.setText(wifiSSID);
        } else {
            wifiName.setText("---");
        }
    }

    /**
     * Bind multi-sensor related settings
     */
    private void bindMultiSensorSettings(View rootView){

        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.llMultiSensor);
        ll.setVisibility(View.INVISIBLE);

        // The online state comes from the host activity. When it is false, all three toggles are
        // forced off and disabled, whatever values are stored.
        Boolean isOnline = ((DeviceDetailActivity)context).onNext2();

        // multi-sensor infrared detection control
        final ToggleButton infraredToggleButton = (ToggleButton)rootView.findViewById(R.id.tbIRDSwitch);
        // Any stored interval above zero shows as on. For example, an interval of 5 turns the
        // toggle on, and 0 turns it off. Toggling later stores only 1 or 0.
        if(device.getMultiInfrInterval() > 0){
            infraredToggleButton.toggleOn();
        }else {
            infraredToggleButton.toggleOff();
        }
        if(!isOnline) {
            infraredToggleButton.toggleOff();
            infraredToggleButton.setEnabled(false);
        }
        // ToggleButton's toggleOn/toggleOff never call the listener, so the calls above send nothing.
        infraredToggleButton.setOnToggleChanged(new ToggleButton.OnToggleListener() {
            @Override
            public void onToggle(boolean isOn) {
                if(isOn) {
                    // The command goes to DeviceManager with no callback, and the local interval
                    // is saved right away without waiting for the device to confirm.
                    deviceRepository.enableInfraredCtrl(device.getDeviceId(), 1);
                    device.setMultiInfrInterval(1);
                    device.save();
                }else{
                    deviceRepository.enableInfraredCtrl(device.getDeviceId(), 0);
                    device.setMultiInfrInterval(0);
                    device.save();
                }
            }
        });

        final ToggleButton temperatureToggleButton = (ToggleButton)rootView.findViewById(R.id.tbTemperatureSwitch);
        if(device.getMultiTempInterval() > 0){
            temperatureToggleButton.toggleOn();
        }else {
            temperatureToggleButton.toggleOff();
        }
        if(!isOnline) {
            temperatureToggleButton.toggleOff();
            temperatureToggleButton.setEnabled(false);
        }
        temperatureToggleButton.setOnToggleChanged(new ToggleButton.OnToggleListener() {
            @Override
            public void onToggle(boolean isOn) {
                if(isOn) {
                    // Temperature follows the same pattern as infrared: send 1 or 0, then store
                    // and save the same value locally.
                    deviceRepository.enableTemperatureCtrl(device.getDeviceId(), 1);
                    device.setMultiTempInterval(1);
                    device.save();
                }else{
                    deviceRepository.enableTemperatureCtrl(device.getDeviceId(), 0);
                    device.setMultiTempInterval(0);
                    device.save();
                }
            }
        });

        final ToggleButton humidityToggleButton = (ToggleButton)rootView.findViewById(R.id.tbHumiditySwitch);
        if(device.getMultiHumiInterval() > 0){
            humidityToggleButton.toggleOn();
        }else {
            humidityToggleButton.toggleOff();
        }
        if(!isOnline) {
            humidityToggleButton.toggleOff();
            humidityToggleButton.setEnabled(false);
        }
        humidityToggleButton.setOnToggleChanged(new ToggleButton.OnToggleListener() {
            @Override
            public void onToggle(boolean isOn) {
                if(isOn) {
                    // Humidity follows the same pattern: send 1 or 0, then store and save the same
                    // value locally.
                    deviceRepository.enableHumidityCtrl(device.getDeviceId(), 1);
                    device.setMultiHumiInterval(1);
                    device.save();
                }else{
                    deviceRepository.enableHumidityCtrl(device.getDeviceId(), 0);
                    device.setMultiHumiInterval(0);
                    device.save();
                }
            }
        });

        // Read-only mode disables the three sensor rows and their toggles and dims the rows to
        // half opacity, so they stay visible but cannot be changed.
        if(Utils.isReadOnlyMode(context)){
            View multisensor_infra_layout = rootView.findViewById(R.id.multisensor_infra_layout);
            View multisensor_temp_layout = rootView.findViewById(R.id.multisensor_temp_layout);
            View multisensor_humi_layout = rootView.findViewById(R.id.multisensor_humi_layout);

            multisensor_infra_layout.setEnabled(false);
            multisensor_temp_layout.setEnabled(false);
            multisensor_humi_layout.setEnabled(false);

            multisensor_infra_layout.setAlpha(0.5f);
            multisensor_temp_layout.setAlpha(0.5f);
            multisensor_humi_layout.setAlpha(0.5f);

            infraredToggleButton.setEnabled(false);
            temperatureToggleButton.setEnabled(false);
            humidityToggleButton.setEnabled(false);
        }

    }

    @Override
    public void onResume() {
        // The activity's right button is hidden each time this page resumes, including when the
        // user comes back from a child fragment on the back stack.
        super.onResume();
        ((DeviceDetailActivity)context).setRightButtonVisible(false);
    }

    /**
     * The name page replaces this fragment in fragment_container. addToBackStack lets Back return
     * here, and onResume then runs again.
     */
    View.OnClickListener onNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpdateDeviceNameFragment updateDeviceNameFragment = new UpdateDeviceNameFragment();
            FragmentTransaction fragTransaction = ((DeviceDetailActivity)context).getFragmentManager().beginTransaction();
            fragTransaction.replace(R.id.fragment_container, updateDeviceNameFragment);
            fragTransaction.addToBackStack(null);
            fragTransaction.commit();
        }
    };

    /**
     * The Wi-Fi page explains the reset step and is placed on the back stack the same way as the
     * name page.
     */
    View.OnClickListener onWifiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResetWifiPwdFragment resetWifiPwdFragment = new ResetWifiPwdFragment();
            FragmentTransaction fragTransaction = ((DeviceDetailActivity)context).getFragmentManager().beginTransaction();
            fragTransaction.replace(R.id.fragment_container, resetWifiPwdFragment);
            fragTransaction.addToBackStack(null);
            fragTransaction.commit();
        }
    };

}
