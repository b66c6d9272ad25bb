package android.goscam.qrcode;

import android.app.Application;

/**
 * A camera's QR code as the setup screens read it: the device id of a recognized code. The QR
 * library (goscam-qrc, loaded by AppImpl) holds the check; the text is read by QRCodeUtlis.
 */
public class QRCodec {

	public String szDevID;

	public static native void checkValidApp(Application app);   // Validation of APP legality

	/**
	 * Returns null unless the text is a camera's QR code.
	 */
	public static QRCodec newRecognizedQRC(String content) {
		QRCodeUtlis.SmartQRC qrc = QRCodeUtlis.recognize(content);
		if (qrc == null) {
			return null;
		}
		QRCodec codec = new QRCodec();
		codec.szDevID = qrc.ipcUid;
		return codec;
	}
}
