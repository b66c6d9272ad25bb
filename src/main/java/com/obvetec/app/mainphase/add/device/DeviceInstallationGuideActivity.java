package com.obvetec.app.mainphase.add.device;

import android.os.Bundle;
import android.view.View;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;

/**
 * Activity to handle the smoke detector and gas detector installation guide.
 */
public class DeviceInstallationGuideActivity extends ScBaseActivityWithPopupAcb {

    View smokeDetectorGuide;
    View gasDetectorGuide;
    private int deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_installation_guide);

        setTitleResource(R.string.device_installation_guide_activity_title);

        // Defaults to 0 when no type is passed, which shows the smoke detector guide.
        deviceType = getIntent().getIntExtra("device_type", 0);

        smokeDetectorGuide = findViewById(R.id.device_installation_smoke_detector_guide);
        gasDetectorGuide = findViewById(R.id.device_installation_gas_detector_guide);
        // Device type 9 shows the gas detector guide; every other type, including the default 0,
        // shows the smoke detector guide.
        if (deviceType == 9) {
            smokeDetectorGuide.setVisibility(View.GONE);
            gasDetectorGuide.setVisibility(View.VISIBLE);
        } else {
            smokeDetectorGuide.setVisibility(View.VISIBLE);
            gasDetectorGuide.setVisibility(View.GONE);
        }

    }

    // Click event listener to finish the current activity and resume previous activity.
    public void onFinishButtonClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored on this screen.
    }

}
