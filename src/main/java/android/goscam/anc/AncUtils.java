/*
 * Sets the top bit of a code: ANC_EC(5) returns 0x80000005, a negative int.
 */
package android.goscam.anc;

public class AncUtils {
	public static final int ANC_EC(int ec) {
		return 0x80000000 | ec;
	}
}
