package android.goscam.media;

/**
 * A decoded video frame: RGB24 pixels and their size {width, height}.
 */
public class VoutFrame {

	public byte[] data;

	public int[] resolution = new int[2];
}
