/*
 * Shows a camera setup instruction screen whose image depends on the device type passed in its
 * arguments. A tap on its next button is reported to the hosting activity through
 * OnCameraGuideNextListener. The listener is captured in onAttach and cleared in onDetach, so
 * clicks only reach a host that is attached.
 */
package com.obvetec.app.mainphase.add.device;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvetec.app.R;

// Shows the add camera guide instructions to the user.
public class CameraSetupGuideFragment extends Fragment {

    /**
     * Read from the "key_device_type" argument; stays 0 when the fragment was given no arguments.
     */
    private int deviceType;

    public CameraSetupGuideFragment() {
    }

    /**
     * The hosting activity must implement this, otherwise onAttach throws.
     */
    public interface OnCameraGuideNextListener {
        public void onNext2();
    }

    // Reference to main activity to pass fragment data
    OnCameraGuideNextListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            deviceType = this.getArguments().getInt("key_device_type", 0);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnCameraGuideNextListener) {
            listener = (OnCameraGuideNextListener) activity;
        } else {
            // Failing here makes a host that cannot receive onNext2 fail as soon as the fragment
            // attaches, rather than silently dropping clicks.
            throw new RuntimeException(activity.toString()
                    + " must implement OnCameraGuideNextListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View cameraSetupNext2View = inflater.inflate(
                R.layout.fragment_camera_setup_guide, container, false);

        // Only device type 12 swaps the layout's default camera picture; every other value,
        // including the default 0, keeps it.
        if (deviceType == 12) {
            ImageView cameraImage = (ImageView) cameraSetupNext2View.findViewById(R.id.ivCamera);
            cameraImage.setImageResource(R.drawable.ptz_camera_setup_enter_config);
        }

        View nextButton = cameraSetupNext2View
                .findViewById(R.id.btAddCameraHintNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips a click that arrives after onDetach has cleared the listener.
                if (listener != null) {
                    listener.onNext2();
                }
            }
        });

        return cameraSetupNext2View;
    }
}
