/*
 * Receives stream start and stop events and each encoded AAC frame from the recorder.
 */
package android.goscam.media;

public interface AACRecorderCallback {
	public void onAACStreamStart();
	public void onAACStreamStop();
	public void onAACFrameOutput(byte[] aacFrame);
}
