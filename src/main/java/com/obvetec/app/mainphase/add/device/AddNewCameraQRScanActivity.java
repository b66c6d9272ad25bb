/*
 * Collects a camera ID for the setup flow: it hides its form and starts the QR scanner at once.
 * When the scan returns content, it opens AddNewCameraActivity with that content as the ID and
 * closes itself. If the scan returns no content, the form is revealed so the ID can be typed and
 * submitted through onNext, which opens the same activity the same way.
 */
package com.obvetec.app.mainphase.add.device;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivity;
import com.obvetec.scsdk.util.AppLog;

import qrscan.QrScanLauncher;
import qrscan.QrScanResult;

public class AddNewCameraQRScanActivity extends ScBaseActivity {
	/**
	 * Extra and argument key used across the setup screens for passing the camera ID.
	 */
	public static final String KEY_CAMERA_ID = "key_camera_id";
	EditText cameraIdInput;
	RelativeLayout contentContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();

		setContentView(R.layout.activity_add_new_camera_qrscan);

		contentContainer = (RelativeLayout) findViewById(R.id.content_container);
		// Kept invisible while the scanner runs; onNext treats this visibility as the signal that
		// manual entry is allowed.
		contentContainer.setVisibility(View.INVISIBLE);
		cameraIdInput = (EditText) findViewById(R.id.camera_id);
		
		QrScanLauncher launcher = new QrScanLauncher(this);
		launcher.setPackageName(getApplication().getPackageName());
		launcher.start();
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_with_one_button, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(actionBarView, params);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBarView.findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void onNext(View v) {
		// Ignores taps that arrive before a scan has come back without content.
		if (contentContainer.getVisibility() != View.VISIBLE) {
			return;
		}
		
		String cameraId = cameraIdInput.getText().toString();
		// An empty input shows a toast and stays on this screen.
		if (TextUtils.isEmpty(cameraId)) {
			Toast.makeText(this, R.string.toast_camera_id_is_empty, Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, AddNewCameraActivity.class);
		intent.putExtra(KEY_CAMERA_ID, cameraId);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		QrScanResult scanResult = QrScanLauncher.parseResult(requestCode, resultCode, data);
		// A null parse result skips all handling here, and super.onActivityResult still runs
		// afterwards.
		if(scanResult != null) {
			AppLog.logDebug("AddNewCameraQRScanActivity", "onActivityResult scanResult=" + scanResult);
			if(scanResult.getContent() != null) {
				Intent intent = new Intent(this, AddNewCameraActivity.class);
				intent.putExtra(KEY_CAMERA_ID, scanResult.getContent());
				startActivity(intent);
				finish();
			} else {
				// Falls back to manual entry by showing the form that was hidden in onCreate.
				contentContainer.setVisibility(View.VISIBLE);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
