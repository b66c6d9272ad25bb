package android.goscam.utils;

/**
 * Time helpers of the camera SDK.
 */
public class DateTimeUtils {

	/**
	 * Milliseconds since the epoch, UTC.
	 */
	public static long gmtMills() {
		return System.currentTimeMillis();
	}
}
