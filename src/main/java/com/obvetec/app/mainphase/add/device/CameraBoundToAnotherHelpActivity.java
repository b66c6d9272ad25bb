/*
 * Help screen for a camera that is bound to another account. The "device_type" extra decides only
 * whether type 12 gets its own reset picture. The home-up button, shown as a cross, and the reset
 * button both close the screen.
 */
package com.obvetec.app.mainphase.add.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;

public class CameraBoundToAnotherHelpActivity extends ScBaseActivityWithPopupAcb {
	private int deviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent fromIntent = this.getIntent();
		deviceType = fromIntent.getIntExtra("device_type", -1);

		setTitleResource(R.string.setup_camera);
		setContentView(R.layout.activity_camera_bound_to_another_help);
		setHomeUpEnabled(true);
		// Replaces the default up arrow with a cross icon.
		getActionBar().setHomeAsUpIndicator(R.drawable.cross_icon);
		
		// Only type 12 changes the image; every other value, including the default -1, keeps the
		// layout's picture.
		if (deviceType == 12) {
			((ImageView)findViewById(R.id.camera_setup_reset_icon)).setImageResource(R.drawable.ptz_camera_reset);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Takes a View, the signature that a layout android:onClick handler needs, and just closes the
	 * screen.
	 */
	public void onCameraSetupResetButtonClicked(View v) {
		finish();
	}
}
