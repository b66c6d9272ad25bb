package shadows;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's part: Android's download service as an app targeting SDK 22 meets it, over
 * Robolectric's own shadows (which keep the requests; a test plays the service and sets their
 * status and byte counts).
 * - Request: on legacy external storage (the default below 29) any public directory may hold the
 *   download; Robolectric allows only the standard directory names, whatever the app targets. A
 *   queued download is pending until the service runs it (Robolectric's reads status 0).
 * - Manager: a query answers with a real cursor, where every column reads as int or long, as the
 *   provider's does; Robolectric's reads the status only as int and the
 *   byte counts only as long.
 */
public final class ShadowHostDownloads {
    private ShadowHostDownloads() {
    }

    @Implements(DownloadManager.Request.class)
    public static class Request extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        public Request() {
            setStatus(DownloadManager.STATUS_PENDING);
        }

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            // A plain file there gets this message too; Android names it an existing
            // non-directory.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
            }
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    @Implements(DownloadManager.class)
    public static class Manager extends ShadowDownloadManager {
        /**
         * Only these columns exist; Android's cursor also has reason and local URI.
         */
        private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor rows = new MatrixCursor(COLUMNS);
            try (Cursor requests = super.query(query)) {
                while (requests.moveToNext()) {
                    rows.addRow(new Object[]{requests.getLong(requests.getColumnIndex(COLUMNS[0])),
                            requests.getInt(requests.getColumnIndex(COLUMNS[1])),
                            requests.getLong(requests.getColumnIndex(COLUMNS[2])),
                            requests.getLong(requests.getColumnIndex(COLUMNS[3]))});
                }
            }
            return rows;
        }
    }
}
