/*
 * Holds how many bytes of a frame's data are written on playback.
 */
package app.audio;

public class FrameHeader {
	public int length;
}
