package android.goscam.smartconn;

import java.nio.charset.Charset;

/**
 * Stand-in for the camera maker's smart Wi-Fi configuration (vendor library, not served): the Wi-Fi
 * network and the camera user that SmartConnection hands to a camera.
 */
public class SmartConfig {

	public String ssid;
	public String pwd;
	public String usr;

	byte[] data;

	/**
	 * Packs the fields for sending: ssid, password and user, each ended by a NUL byte.
	 */
	public void build() {
		String text = nonNull(ssid) + '\0' + nonNull(pwd) + '\0' + nonNull(usr) + '\0';
		data = text.getBytes(Charset.forName("UTF-8"));
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
