package qrscan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvetec.scsdk.util.AppLog;

import java.io.IOException;

/**
 * The QR scan screen: shows the back camera's preview and reads each preview frame (NV21, whose
 * first plane is the luminance) with ZXing until a QR code is found, then answers its text under
 * EXTRA_CONTENT. Without a camera it ends with no result.
 */
public class QrScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * QrScanLauncher reads the result under this same key.
	 */
	static final String EXTRA_CONTENT = "qrscan.content";

	private final QRCodeReader reader = new QRCodeReader();

	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		// The camera opens only once the surface exists, in surfaceCreated.
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A busy camera throws here. With no back camera, open() gives null and the next line
			// fails. Both are RuntimeExceptions, caught below.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			AppLog.logErrorWithThrowable("QrScanActivity", "no camera", e);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released on pause as well as when the surface goes away. releaseCamera
		// ignores the second call because camera is null by then.
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The frame callback is cleared before stopping, so no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// ZXing reads only the first width*height bytes of the NV21 frame, which are the luminance
		// plane. The whole frame is used, with no crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_CONTENT, text));
			// Releasing before finish stops further frames from decoding and setting a second
			// result.
			releaseCamera();
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		} finally {
			// The reader is reset after every attempt, found or not, so it carries nothing into
			// the next frame.
			reader.reset();
		}
	}
}
