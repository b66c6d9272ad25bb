/*
 * Listener for a photo capture: onTakePhotoDone and onTakePhotoLastSence receive a path, and
 * onTakePhotoFailed adds one of the negative TAKEPHOTO_ERR codes.
 */
package android.uudom.media;

public interface OnTakePhotoCallback {
	static final int TAKEPHOTO_ERR_NO_MORE_SPACE = -1;
	static final int TAKEPHOTO_ERR_NOT_READY = -2;
	static final int TAKEPHOTO_ERR_CONTEXT_NULL = -3;
	static final int TAKEPHOTO_ERR_FAILED = -4;

	void onTakePhotoDone(String path);
	void onTakePhotoLastSence(String path);
	void onTakePhotoFailed(String path, int err);
}
