package android.uudom.media;

import android.content.Context;

import java.io.File;

/**
 * Makes finished pictures and recordings known to the gallery (the media scanner). A null path,
 * as after a recording that never started, is ignored.
 */
final class GalleryExporter {
    /** The recorder's listener has heard of the stop already; the file only needs the scan. */
    static void exportToGallery(Context context, OnVideoRecorderCallback listener, String path) {
        // The video listener is not called here; a non-null path is only scanned.
        if (path != null) {
            VideoRecordThread.scanFile(context, new File(path));
        }
    }

    /**
     * Unlike the video variant, this one tells the listener, with the path, after the scan is
     * asked for.
     */
    static void exportToGallery(Context context, OnTakePhotoCallback listener, String path) {
        if (path == null) {
            return;
        }
        VideoRecordThread.scanFile(context, new File(path));
        // A null listener still gets the scan.
        if (listener != null) {
            listener.onTakePhotoDone(path);
        }
    }
}
