package com.obvetec.app.suitesetupphase;

import android.os.Bundle;
import android.widget.ImageView;

import com.obvetec.app.R;

/**
 * Shows the gateway setup help picture (for a gateway whose green light does not flash), as
 * DeviceAddErrorHelpActivity does for the devices.
 */
public class GatewayPreSetupHelpActivity extends DeviceAddErrorHelpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent's layout is set once super.onCreate returns, so only its picture is swapped
		// here.
		super.onCreate(savedInstanceState);
		((ImageView) findViewById(R.id.ivDeviceSetupHelp)).setImageResource(R.drawable.gateway_setup_help);
	}
}
