package android.uudom.view;

/**
 * Receives a direction when a fling on the video asks for content beyond what the view can show.
 */
public interface OnTranslationRequestListener{
	/**
	 * @param direction - one of VideoViewImpl.TRANS_UP, TRANS_DOWN, TRANS_LEFT or TRANS_RIGHT
	 */
	public void onTranslationRequest(int direction);
}
