package android.goscam.net;

import android.app.Application;

/**
 * Native LAN scan library (goscam-lanscan, loaded by AppImpl); the app calls only its check.
 */
public class LanScan {

	public static native void checkValidApp(Application app);   // Validation of APP legality
}
