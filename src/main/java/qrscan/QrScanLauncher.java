package qrscan;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the QR scan screen held by the given package for a result; the caller hands its
 * onActivityResult arguments to parseResult.
 */
public class QrScanLauncher {

	/** Fits in the 16 bits a FragmentActivity allows for a request code. */
	public static final int REQUEST_CODE = 0xc0de;

	private final Activity activity;

	/**
	 * This defaults to this app's package. setPackageName points start() at the same class name in
	 * another package.
	 */
	private String packageName;

	public QrScanLauncher(Activity activity) {
		this.activity = activity;
		this.packageName = activity.getPackageName();
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void start() {
		Intent intent = new Intent();
		// This is an explicit component: the target package must contain qrscan.QrScanActivity, or
		// startActivityForResult throws ActivityNotFoundException.
		intent.setClassName(packageName, QrScanActivity.class.getName());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Null for another request; otherwise a result whose content is null when nothing was read.
	 */
	public static QrScanResult parseResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		String content = null;
		// RESULT_CANCELED, as when the camera failed to open, leaves content null.
		if (resultCode == Activity.RESULT_OK && data != null) {
			content = data.getStringExtra(QrScanActivity.EXTRA_CONTENT);
		}
		return new QrScanResult(content);
	}
}
