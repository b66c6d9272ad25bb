/*
 * Runs the device SDK while the service exists: onCreate initializes it, registers this service as
 * its callback context and starts it, and onDestroy releases it. Screens register listeners
 * through the static setters. In this code only the stream listener is passed anything, the camera
 * sound relayed by onAudioData. onBind returns null, so the service can be started but not bound.
 */
package hsl.p2pipcam.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import hsl.p2pipcam.nativecaller.DeviceSdk;

public class BridgeService extends Service implements StreamListener {
	static private StatusCallback statusCallback = null;	
	static private StreamListener streamListener = null;
	static private BridgeCallback bridgeCallback = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DeviceSdk.initialize("");	
		DeviceSdk.setCallbackContext(this);
		DeviceSdk.start();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		DeviceSdk.release();
	}

	public static void setBridgeCallback(BridgeCallback bridgeCallback) {
		BridgeService.bridgeCallback = bridgeCallback;
	}

	public static void setStreamListener(StreamListener streamListener) {
		BridgeService.streamListener = streamListener;
	}

	public static void setStatusCallback(StatusCallback statusCallback) {
		BridgeService.statusCallback = statusCallback;
	}

	/**
	 * The SDK hands a camera's sound to its callback context, this service, which hands it on.
	 */
	@Override
	public void onAudioData(long id, byte[] data, int length) {
		// The listener is one static slot, so a later setStreamListener replaces the earlier one,
		// and a frame that arrives while none is set is dropped.
		if (streamListener != null) {
			streamListener.onAudioData(id, data, length);
		}
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
