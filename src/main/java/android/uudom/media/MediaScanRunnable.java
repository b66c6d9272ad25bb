package android.uudom.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the media scanner to add one file; posted to the main thread.
 */
final class MediaScanRunnable implements Runnable {
    private final Context context;
    private final File file;

    MediaScanRunnable(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    @Override
    public void run() {
        // With null MIME types and no callback, the type comes from the file itself and nobody
        // hears when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
