package android.goscam.media;

import java.util.LinkedList;

/**
 * A frame queue holding at most a given number of frames: adding to a full queue drops the oldest.
 */
public class AVFrameLinkedList<T> extends LinkedList<T> {

	private final int maxSize;

	public AVFrameLinkedList(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public synchronized boolean add(T frame) {
		while (size() >= maxSize) {
			super.removeFirst();
		}
		return super.add(frame);
	}

	@Override
	public synchronized T removeFirst() {
		return super.removeFirst();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}
}
