/*
 * Shows the second setup guide page and starts the QR scanner when its next button is pressed; a
 * decoded scan opens AddNewCameraActivity with the camera ID and device type. The device type
 * arrives as "device_type" and is forwarded to that activity and to the no-voice help page opened
 * from the hint text. Unlike the other setup screens, this one stays open after launching the next
 * step and registers itself with the application through setActiveActivity.
 */
package com.obvetec.app.mainphase.add.device;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.goscam.qrcode.QRCodec;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.util.SmartCareApplication;
import com.obvetec.scsdk.util.AppLog;

import qrscan.QrScanLauncher;
import qrscan.QrScanResult;

public class AddNewCameraSecondGuideActivity extends Activity {
	private ActionBar actionBar;
	private int deviceType;
	
	private Button nextButton;
	private  TextView hintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取上一个页面传递过来的数据
		deviceType = getIntent().getIntExtra("device_type", 0);
		
		setupActionBar();
		setContentView(R.layout.activity_add_new_camera_second_guide);
		nextButton = (Button) findViewById(R.id.btAddCameraHintNext);
		hintView = (TextView) findViewById(R.id.tvCameraHint3);
		
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The scan result comes back through onActivityResult below.
				QrScanLauncher launcher = new QrScanLauncher(AddNewCameraSecondGuideActivity.this);
				launcher.setPackageName(getApplication().getPackageName());
				launcher.start();
				
			}
		});
		
		hintView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddNewCameraSecondGuideActivity.this, AddNewCameraNoVoiceHelpActivity.class);
				intent.putExtra("device_type", deviceType);
				startActivity(intent);
			}
		});
		
		if (deviceType == 12) {
			((ImageView) findViewById(R.id.ivCamera)).setImageResource(R.drawable.ptz_camera);
		}

	}
	
	private void setupActionBar() {
		actionBar = getActionBar();
		View actionBarView = this.getLayoutInflater().inflate(
				R.layout.actionbar_with_one_button, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(actionBarView, params);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		ImageButton backBtn = ((ImageButton) actionBarView
				.findViewById(R.id.actionbar_left));
		backBtn.setImageResource(R.drawable.cross_icon);
		
		TextView title = ((TextView) actionBarView
				.findViewById(R.id.actionbar_title));
		title.setText(R.string.setup_camera);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// The close button finishes the activity directly rather than going through
				// onBackPressed.
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		final QrScanResult scanResult = QrScanLauncher.parseResult(
		        requestCode, resultCode, data);
		if (scanResult != null) {
		    AppLog.logDebug("AddNewCameraSecondGuideActivity", "onActivityResult scanResult=" + scanResult);
		    if (scanResult.getContent() != null) {
				// Starts empty, so a scan that QRCodec does not recognise still opens the next
				// step, but with an empty camera ID.
				String camerId = "";
				// The raw scan content is parsed by QRCodec, and only its szDevID field is
				// forwarded as the camera ID.
				QRCodec qrc = QRCodec.newRecognizedQRC(scanResult.getContent());
				if (qrc != null) {
					camerId = qrc.szDevID;
				}
				Intent intent = new Intent(this, AddNewCameraActivity.class);
				intent.putExtra(AddNewCameraQRScanActivity.KEY_CAMERA_ID, camerId);
				// The key changes here from "device_type" to "key_device_type", the name
				// AddNewCameraActivity reads.
				intent.putExtra("key_device_type", deviceType);
				startActivity(intent);
				((SmartCareApplication) getApplication()).setActiveActivity(this);
			}
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
}
