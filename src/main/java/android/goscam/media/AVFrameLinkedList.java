package android.goscam.media;

import java.util.LinkedList;

/**
 * A frame queue that holds at most capacity frames: adding to a full queue drops the oldest.
 */
public class AVFrameLinkedList<E> extends LinkedList<E> {
	private final int capacity;

	public AVFrameLinkedList(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public boolean add(E frame) {
		while (size() >= capacity) {
			removeFirst();
		}
		return super.add(frame);
	}
}
