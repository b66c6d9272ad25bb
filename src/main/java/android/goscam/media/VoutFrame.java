package android.goscam.media;

/**
 * One picture out of the H264Decoder: packed RGB24 in data, its width and height in resolution. The
 * native decoder writes both fields, so their names stay; resolution exists before the first decode.
 */
public class VoutFrame {
	public byte[] data;
	public int[] resolution = new int[2];
}
