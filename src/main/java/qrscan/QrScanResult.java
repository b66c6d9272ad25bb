package qrscan;

/**
 * What a QR scan read: the code's text, or null when the scan ended without one.
 */
public class QrScanResult {

	private final String content;

	public QrScanResult(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		// content prints as "null" when nothing was read.
		return "QrScanResult{content=" + content + "}";
	}
}
