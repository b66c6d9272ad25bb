/*
 * Pairs raw audio bytes with a header whose length says how many bytes are played.
 */
package app.audio;

public class AudioFrame {
	public FrameHeader header;
	public byte[] data;
}
