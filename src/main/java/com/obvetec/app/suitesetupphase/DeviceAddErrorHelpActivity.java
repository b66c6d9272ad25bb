/*
 * Shows a help picture for a failed device setup, chosen by the int extra "deviceType": 0 for
 * battery devices and 1 for the socket. Any other value, including the -1 default when the extra
 * is absent, leaves the image as the layout defines it.
 */
package com.obvetec.app.suitesetupphase;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;

public class DeviceAddErrorHelpActivity extends ScBaseActivityWithPopupAcb {

	private ImageView helpImage;

	private int deviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_setup_help);

		deviceType = getIntent().getIntExtra("deviceType", -1);
		setTitleResource(R.string.setup_help);
		setHomeUpEnabled(true);
		helpImage = (ImageView) findViewById(R.id.ivDeviceSetupHelp);
		// 0: battery devices, 1: socket
		if (deviceType == 0) {
			helpImage.setImageResource(R.drawable.battery_device_setup_help);
		} else if (deviceType == 1) {
			helpImage.setImageResource(R.drawable.socket_device_setup_help);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	        // Up closes this screen through the default back handling.
	        super.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
