package android.goscam.media;

import android.app.Application;

/**
 * Native AAC decoder library (goscam-oaacd, loaded by AppImpl); the app calls only its check.
 */
public class AACDecoder {

	public static native void checkValidApp(Application app);   // Validation of APP legality
}
