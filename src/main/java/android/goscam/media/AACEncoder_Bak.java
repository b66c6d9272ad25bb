/*
 * Declares native init, encode and free with no Java wrappers.
 */
package android.goscam.media;

public class AACEncoder_Bak {

	public native int init();
	public native byte[] encode(byte[] pcm);
	public native int free();

}
