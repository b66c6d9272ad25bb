package android.goscam.media;

/**
 * A received video frame as the video view's frame queue sees it: flags bit 0 marks a key frame,
 * lost a frame that arrived damaged.
 */
public class AVFrame {
	public byte flags;
	public boolean lost;

	public boolean isKeyFrame() {
		return (flags & 1) == 1;
	}
}
