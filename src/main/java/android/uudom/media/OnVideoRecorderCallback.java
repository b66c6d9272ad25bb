/*
 * Listener for a video recording: a start event, tick calls with the value used, a stop with a
 * path, and an interruption carrying one of the negative VIDEOREC_ERR codes.
 */
package android.uudom.media;

public interface OnVideoRecorderCallback {
	static final int VIDEOREC_ERR_NO_MORE_SPACE_ON_START = -1;
	static final int VIDEOREC_ERR_NO_MORE_SPACE_ON_RUNNING = -2;
	static final int VIDEOREC_ERR_RESOLUTION_CHANGED = -3;
	static final int VIDEOREC_ERR_MOVE_TO_BACKGROUND = -4;
	static final int VIDEOREC_ERR_NOT_READY = -5;

	void onVideoRecorderStart();
	void onVideoRecorderTick(long used);
	void onVideoRecorderStop(String path);
	void onVideoRecorderIntterupted(int errCode);
	
}
