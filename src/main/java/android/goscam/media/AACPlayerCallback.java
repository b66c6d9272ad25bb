/*
 * Callback hooks an AAC player reports to: start, stop with a code, interruption, exceptions,
 * metadata pairs, PCM buffer levels and the AudioTrack it creates.
 */
package android.goscam.media;

import android.media.AudioTrack;

public interface AACPlayerCallback {

	public void playerStarted();
	public void playerPCMFeedBuffer(boolean isPlaying, int i_audiotrackbuflen, int i_audiotrackpcmbuflen);
	public void playerMetadata(String metaData, String value);
	public void playerStopped(int i);
	public void playerException(Throwable t);
	public void playerInterrupted();
	public void playerAudioTrackCreated(AudioTrack s);
}
