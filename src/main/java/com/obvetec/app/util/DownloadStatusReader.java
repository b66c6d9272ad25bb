/*
 * Reads one DownloadManager entry by id through the manager passed to the constructor. Each query
 * reads only the first row and closes its cursor in finally. Status alone comes back as -1 when no
 * row matches; progress comes back as an array of bytes so far, total bytes and status.
 */
package com.obvetec.app.util;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

public class DownloadStatusReader {

    private DownloadManager downloadManager;

    private static Method sGetStatusMethod;

    private static Method sGetBytesMethod;

    public static final Uri MY_DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    public DownloadStatusReader(DownloadManager dm) {
        downloadManager = dm;
    }

    public int getDownloadStatus(long downloadId) {
        return queryDownloadColumn(downloadId, DownloadManager.COLUMN_STATUS);
    }


    public int[] getDownloadProgress(long downloadId) {

        // These defaults stay when no row matches, so an unknown id yields {-1, -1, 0}.
        int[] bytesAndStatus = new int[]{-1, -1, 0};

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        Cursor c = null;

        try {
            c = downloadManager.query(query);

            if (c != null && c.moveToFirst()) {

                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    /**
     * Reads an int column for this download, shared by the status getter; it returns -1 if the id
     * has no row.
     */
    private int queryDownloadColumn(long downloadId, String columnName) {

        int result = -1;

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        Cursor c = null;

        try {
            c = downloadManager.query(query);

            if (c != null && c.moveToFirst()) {
                result = c.getInt(c.getColumnIndex(columnName));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    private static boolean sFilterByIdAvailable;

    private static boolean sQueryAvailable;
}
