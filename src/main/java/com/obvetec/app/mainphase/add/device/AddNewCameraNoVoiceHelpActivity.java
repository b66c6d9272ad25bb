/*
 * Shows a static help page for camera setup, titled with the setup help string and closed by the
 * action bar's left button, which runs the normal back action. The device type arrives as the
 * "device_type" extra, and only type 12 replaces the repower illustration with a different
 * drawable.
 */
package com.obvetec.app.mainphase.add.device;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivity;

public class AddNewCameraNoVoiceHelpActivity extends ScBaseActivity {
	private int deviceType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Defaults to -1 when the extra is missing, which keeps the layout's default illustration.
		deviceType = intent.getIntExtra("device_type", -1);
		setupActionBar();
		
		setContentView(R.layout.activity_add_new_camera_no_voice_help);
		if (deviceType == 12) {
			((ImageView) findViewById(R.id.repower_icon)).setImageResource(R.drawable.ptz_camera_setup_repower);
		}
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_with_one_button, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(actionBarView, params);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		((TextView) actionBarView.findViewById(R.id.actionbar_title)).setText(R.string.setup_camera_help_title);
		// This screen keeps the layout's own icon for the left button, while the setup screens set
		// a cross icon on it.
		actionBarView.findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
}
