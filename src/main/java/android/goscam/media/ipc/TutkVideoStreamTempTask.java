package android.goscam.media.ipc;

class TutkVideoStreamTempTask implements Runnable {
	
	final TutkCamera.TutkVideoStream stream;
	
	TutkVideoStreamTempTask(TutkCamera.TutkVideoStream videoStream) {
		stream = videoStream;
	}
	
	/**
	 * Asks the camera for its temperature only when its abilities are known and include the
	 * temperature flag, and notes the time of the request on the stream.
	 */
	@Override
	public void run() {
		DeviceAbilityInfoV2 abi = stream.getCamera().getCameraAbilities();
		if (abi == null) {
			return;
		}
		if (!abi.isC_temperature_flag() ) {
			return ;
		}
		// Set before the request is sent.
		stream.lastGetTempTime = System.currentTimeMillis();
		stream.getCamera().getTemp();
	}
	
}
