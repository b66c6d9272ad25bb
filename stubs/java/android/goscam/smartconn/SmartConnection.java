package android.goscam.smartconn;

import android.content.Context;
import android.goscam.dbg.dbg;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stand-in for the camera maker's smart Wi-Fi configuration library (native, not served). The real
 * one sends the SmartConfig over the air for a camera waiting to be set up; this one sends it as a
 * UDP datagram every half second to this machine, on the port named by the system property
 * "smartconn.port" (default 28888), where a stand-in camera listens. It watches the LAN with
 * IOTCAPIs.IOTC_Lan_Search until the camera of the given UID shows up (matched) or the time is out.
 */
public class SmartConnection {

	public interface SmartConnectionCallback {
		void onSmartConnnectionMatched(String uid, boolean isMatched, long costInMillSec);

		void onSmartConnnectionTimeout(String uid);
	}

	private static final int SEND_INTERVAL_MS = 500;

	private final int type;

	private SmartConfig config;

	private DatagramSocket socket;

	private volatile Thread worker;

	private SmartConnection(int type) {
		this.type = type;
	}

	public static SmartConnection select(int type) {
		return new SmartConnection(type);
	}

	public SmartConfig getConfig() {
		return config;
	}

	public void config(SmartConfig config) {
		this.config = config;
	}

	public void init() {
		try {
			if (socket == null) {
				socket = new DatagramSocket();
			}
		} catch (IOException e) {
			dbg.e("smart connection", e);
		}
	}

	public synchronized void start(Context context, final String uid, final int timeoutSec, final SmartConnectionCallback callback) {
		stop();
		init();
		final byte[] data = config.data;
		final DatagramSocket out = socket;
		worker = new Thread("smart-connection-" + type) {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				while (worker == this && System.currentTimeMillis() - start < timeoutSec * 1000L) {
					try {
						int port = Integer.parseInt(System.getProperty("smartconn.port", "28888"));
						out.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
					} catch (IOException e) {
						dbg.w("smart connection: send", e);
					}
					if (isOnLan(uid)) {
						if (worker == this) {
							callback.onSmartConnnectionMatched(uid, true, System.currentTimeMillis() - start);
						}
						return;
					}
					try {
						Thread.sleep(SEND_INTERVAL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (worker == this) {
					callback.onSmartConnnectionTimeout(uid);
				}
			}
		};
		worker.start();
	}

	private static boolean isOnLan(String uid) {
		st_LanSearchInfo[] found = IOTCAPIs.IOTC_Lan_Search(new int[1], 1);
		for (int i = 0; found != null && i < found.length; i++) {
			if (new String(found[i].UID).trim().equals(uid)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void stop() {
		Thread t = worker;
		worker = null;
		if (t != null) {
			t.interrupt();
		}
	}

	public synchronized void release() {
		stop();
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
}
