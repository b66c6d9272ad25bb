package debug;

import android.goscam.dbg.dbg;

/**
 * Debug log of the codecs and the media natives' wrappers (H264Decoder, Mp4Box), written through the
 * camera SDK's log.
 */
public class Debug {

	/**
	 * The args array is handed to dbg.d as it is.
	 */
	public static void d(Object... args) {
		dbg.d(args);
	}

	public static void error(Throwable e) {
		dbg.e(e);
	}
}
