package debug;

import android.goscam.dbg.dbg;

/**
 * Debug log of the codecs, written through the camera SDK's log.
 */
public class Debug {

	public static void d(Object... args) {
		dbg.d(args);
	}
}
