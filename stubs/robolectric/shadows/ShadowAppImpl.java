package shadows;

import android.goscam.app.AppImpl;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part for AppImpl under Robolectric: its static block loads the camera SDK's native libraries,
 * but Robolectric makes System.loadLibrary in android.* classes do nothing. This loads those that
 * are not android.* classes' (the TUTK SDK's, whose stand-ins stubs/native builds), as the static
 * block does on a device; the rest are instrumented or shadowed.
 */
@Implements(AppImpl.class)
public class ShadowAppImpl {

	@Implementation
	protected static void __staticInitializer__() {
		for (String lib : new String[] { "IOTCAPIs", "AVAPIs" }) {
			try {
				System.loadLibrary(lib);
			} catch (UnsatisfiedLinkError e) {
				Log.e("goscam", lib, e);
			}
		}
	}
}
