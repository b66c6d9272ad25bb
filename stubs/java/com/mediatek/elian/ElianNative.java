package com.mediatek.elian;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/**
 * Stand-in for MediaTek's Elian smart connection library (vendor jar and libelianjni.so, not
 * served). The real one hides the Wi-Fi name, password and a custom text in Wi-Fi packets that a
 * gateway waiting for its setup picks out of the air; this one sends them as a UDP datagram every
 * half second to this machine, on the port named by the system property "elian.port" (default
 * 28889), where a stand-in gateway listens, until StopSmartConnection. The datagram holds the
 * name, password and custom text, each ended by a NUL byte.
 */
public class ElianNative {
	private static final int SEND_INTERVAL_MS = 500;

	private volatile Thread sender;

	/** Loads the native library: there is none to load. */
	public static boolean a() {
		return true;
	}

	public int GetLibVersion() {
		return 1;
	}

	public int GetProtoVersion() {
		return 1;
	}

	/** target: the gateway's address (null for any); sendV1, sendV4: the encodings to send. */
	public int InitSmartConnection(String target, int sendV1, int sendV4) {
		// The target, sendV1 and sendV4 are ignored here, so every start sends the same datagram
		// whatever was chosen.
		StopSmartConnection();
		return 0;
	}

	public synchronized int StartSmartConnection(String ssid, String pwd, String custom) {
		StopSmartConnection();
		final byte[] data = (ssid + '\0' + pwd + '\0' + custom + '\0').getBytes(Charset.forName("UTF-8"));
		sender = new Thread("elian") {
			@Override
			public void run() {
				try (DatagramSocket socket = new DatagramSocket()) {
					int port = Integer.parseInt(System.getProperty("elian.port", "28889"));
					while (sender == this) {
						socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
						Thread.sleep(SEND_INTERVAL_MS);
					}
				} catch (IOException | InterruptedException e) {
					// stopped, or nothing to send with
				}
			}
		};
		sender.setDaemon(true);
		sender.start();
		return 0;
	}

	public synchronized int StopSmartConnection() {
		Thread t = sender;
		sender = null;
		if (t != null) {
			t.interrupt();
		}
		return 0;
	}
}
