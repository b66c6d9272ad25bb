package shadows;

import android.goscam.app.AppImpl;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Host part for AppImpl under Robolectric: its static block loads the camera SDK's native libraries,
 * but Robolectric makes System.loadLibrary in android.* classes do nothing. This loads those that
 * are not android.* classes' (the TUTK SDK's, whose stand-ins stubs/native builds), as the static
 * block does on a device; the rest are instrumented or shadowed. A library binds to one class
 * loader, and each Robolectric sandbox has its own, so each loads a copy.
 */
@Implements(AppImpl.class)
public class ShadowAppImpl {

	@Implementation
	protected static void __staticInitializer__() {
		for (String lib : new String[] { "IOTCAPIs", "AVAPIs" }) {
			try {
				for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
					File file = new File(dir, System.mapLibraryName(lib));
					if (file.isFile()) {
						File copy = File.createTempFile(lib, ".so");
						copy.deleteOnExit();
						Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
						System.load(copy.getAbsolutePath());
						break;
					}
				}
			} catch (IOException | UnsatisfiedLinkError e) {
				Log.e("goscam", lib, e);
			}
		}
	}
}
