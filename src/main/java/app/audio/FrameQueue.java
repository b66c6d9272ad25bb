/*
 * First-in first-out frame buffer, locked on each call so one thread can add while another polls;
 * poll returns null when empty instead of waiting.
 */
package app.audio;

import java.util.LinkedList;
import java.util.List;

public class FrameQueue {
	private List<AudioFrame> frames = new LinkedList<AudioFrame>();

	public AudioFrame poll() {
		synchronized (this) {
			if (frames.isEmpty()) {
				return null;
			}
			return frames.remove(0);
		}
	}

	public void add(AudioFrame frame) {
		synchronized (this) {
			frames.add(frame);
		}
	}

	public void clear() {
		synchronized (this) {
			frames.clear();
		}
	}
}
