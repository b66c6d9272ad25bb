/*
 * Collects the Wi-Fi name and password for the camera and hands them, with the camera id from its
 * arguments, to the hosting activity as a Bundle through OnWifiSetupNextListener. onCreateView
 * prefills the SSID from the phone's current Wi-Fi and shows a warning when none is found, and the
 * host can refresh this later through updateSsid. The host is captured in onAttach, which runs
 * before onCreateView, and the listener is cleared in onDetach.
 */
package com.obvetec.app.mainphase.add.device;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.itwenty.passwordedittext.PasswordEditText;
import com.obvetec.app.R;
import com.obvetec.app.util.Utils;

// Asks the user for the Wi-Fi credentials sent to the camera.
public class CameraWifiSetupFragment extends Fragment {

    public CameraWifiSetupFragment() {
    }

    /**
     * Set in onAttach; onCreateView needs it to look up the current SSID.
     */
    Activity activity;
    private OnWifiSetupNextListener listener;
    private EditText ssidEditText;
    private PasswordEditText passwordEditText;
    View warningIcon;
    TextView warningText;
    private String cameraId;
    private String wifiSsid;
    private String wifiPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            cameraId = this.getArguments().getString("key_camera_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View cameraSetupNext2View = inflater.inflate(
                R.layout.fragment_camera_setup_wifi_setup, container, false);

        ssidEditText = (EditText) cameraSetupNext2View.findViewById(R.id.etWifiSSID);
        String currentSsid = null;
        if (activity != null) {
            // A null result means no Wi-Fi network was found, and the warning shows below.
            currentSsid = Utils.getCurrentWifiSsid(activity);
            ssidEditText.setText(currentSsid);
        }

        warningIcon = cameraSetupNext2View.findViewById(R.id.iv_warning_msg);
        warningText = (TextView) cameraSetupNext2View.findViewById(R.id.tv_warning_text);
        // Text is always set; whether the warning shows depends only on the visibility of its bar
        // (iv_warning_msg, the included warning_bar around this text, hidden by default).
        warningText.setText(R.string.wifi_not_find_please_retry);
        if (currentSsid == null) {
            warningIcon.setVisibility(View.VISIBLE);
        }
        passwordEditText = (PasswordEditText) cameraSetupNext2View.findViewById(R.id.etWifiPwd);

        View wifiStartButton = cameraSetupNext2View
                .findViewById(R.id.start_camera_setup);
        wifiStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWifiSetup();
            }
        });

        return cameraSetupNext2View;
    }

    /**
     * Reads whatever the fields hold, including empty text, without checking it, and packs it
     * under the same keys CameraSetupResultActivity reads from its intent; nothing is sent once
     * the fragment is detached.
     */
    private void submitWifiSetup() {
        if (ssidEditText != null) {
            wifiSsid = ssidEditText.getText().toString();
        }
        if (passwordEditText != null) {
            wifiPassword = passwordEditText.getText().toString();
        }

        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("key_camera_id", cameraId);
            bundle.putString("key_wifi_ssid", wifiSsid);
            bundle.putString("key_wifi_password", wifiPassword);
            listener.onWifiSetupNext(bundle);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;

        if (activity instanceof OnWifiSetupNextListener) {
            listener = (OnWifiSetupNextListener) activity;
        } else {
            // A host that does not implement the listener fails at attach time.
            throw new RuntimeException(activity.toString()
                    + " must implement OnWifiSetupNextListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the hosting activity to move on with the entered credentials.
     */
    public interface OnWifiSetupNextListener {
        public void onWifiSetupNext(Bundle bundle);
    }

    /**
     * A non-null ssid hides a visible warning and fills the field, for example after a later scan
     * finds Home; if the warning is already gone, the field keeps what the user typed. A null ssid
     * shows the warning again, and before onCreateView has run, nothing happens.
     */
    public void updateSsid(String ssid){
        if(warningIcon != null){
            if(ssid != null && warningIcon.getVisibility() != View.GONE){
                warningIcon.setVisibility(View.GONE);
                if(ssidEditText != null){
                    ssidEditText.setText(ssid);
                }
            }else if (ssid == null){
                warningIcon.setVisibility(View.VISIBLE);
            }
        }
    }

}
