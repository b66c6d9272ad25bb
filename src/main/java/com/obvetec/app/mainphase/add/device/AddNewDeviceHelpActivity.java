/*
 * Shows troubleshooting text and a picture for a failed add, chosen by the "deviceType" extra that
 * AddNewDeviceActivity sends when its error text is tapped. Both views are looked up first, then
 * filled once from the type, and the home-up button acts as back.
 */
package com.obvetec.app.mainphase.add.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;

public class AddNewDeviceHelpActivity extends ScBaseActivityWithPopupAcb {
	private int deviceType;
	TextView hintText;
	ImageView errorImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_device_help);

		Intent fromIntent = this.getIntent();
		// Defaults to -1 when the extra is missing, which matches no case below.
		deviceType = fromIntent.getIntExtra("deviceType", -1);

		setTitleResource(R.string.battery_device_setup_device_setup_error_title);
		setHomeUpEnabled(true);
		onNext2();
	}

	private void onNext2() {
		hintText = (TextView) this.findViewById(R.id.tvAddDeviceErrorHelpInfo);
		errorImage = (ImageView) this.findViewById(R.id.ivAddDeviceErrorHelpPic);

		setErrorHelpContent();
	}

	/**
	 * Types 7, 10 and 12, and any unknown type, match no case, so the layout's default text and
	 * image stay.
	 */
	private void setErrorHelpContent() {
		switch (deviceType) {
		case 3:
			hintText.setText(R.string.addDoorErrorHint);
			errorImage.setImageResource(R.drawable.add_door_error_help);
			break;
		case 4:
			hintText.setText(R.string.addWalterLeakErrorHint);
			errorImage.setImageResource(R.drawable.add_water_leak_error_help);
			break;
		case 2:
			hintText.setText(R.string.addMultiSensorErrorHint);
			errorImage.setImageResource(R.drawable.add_multisensor_error_help);
			break;
		case 5:
			hintText.setText(R.string.addSocketErrorHint);
			errorImage.setImageResource(R.drawable.add_socket_error_help);
			break;
		case 9:
			hintText.setText(R.string.add_gas_detector_error_hint);
			errorImage.setImageResource(R.drawable.add_gas_detector_help);
			break;
		case 8:
			hintText.setText(R.string.add_smoke_detector_error_hint);
			errorImage.setImageResource(R.drawable.add_smoke_detector_help);
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		// Home-up acts like the back key and reports the item as handled, so it is not passed on.
		case android.R.id.home:
			super.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}
}
