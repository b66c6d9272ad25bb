package android.goscam.utils;

import android.content.Context;
import android.goscam.app.AppImpl;
import android.goscam.media.VoutFrame;
import android.uudom.media.OnTakePhotoCallback;
import android.uudom.media.VideoRecordThread;

import java.io.File;

/**
 * File helpers of the camera screens: a file in the working directory, and a decoded video frame
 * saved as a JPEG picture.
 */
public class AndroidUtils {

	public interface ImageCallback {
		void onImageLoaded(String path);
	}

	/**
	 * The file <working dir>/<dir>/<name>.<ext>; the directory is made when missing.
	 */
	public static File touch(String dir, String name, String ext) {
		return new File(AppImpl.getWorkingDir(dir), name + "." + ext);
	}

	/**
	 * Writes the frame to the file as a JPEG; the callback hears the path once it is written.
	 */
	public static void storeVideoFrame(Context context, VoutFrame frame, File file, final ImageCallback callback) {
		VideoRecordThread.storeVideoFrame(context, frame, file, new OnTakePhotoCallback() {
			@Override
			public void onTakePhotoDone(String path) {
				if (callback != null) {
					callback.onImageLoaded(path);
				}
			}

			@Override
			public void onTakePhotoLastSence(String path) {
			}

			@Override
			public void onTakePhotoFailed(String path, int err) {
			}
		}, false);
	}
}
