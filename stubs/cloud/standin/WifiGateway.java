package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in cloud (see StandInCloud): the Wi-Fi side of a gateway that the app sets
 * up. Powered up, it waits for the Wi-Fi settings that the app's ElianNative (a stand-in too)
 * sends as UDP to this machine: the network name, password and a custom text (the phone's
 * address), each ended by NUL. With the home network's name and password it joins and calls the
 * phone back on TCP 25526:
 * - not yet set up: FF FF 12 ver lenHi lenLo uuid[12]^(0x12+ver+1) model[len] FE FE; the phone
 *   answers FF FF 13 01 lenHi lenLo key^0x15 FE FE with the key the cloud gave it, and the gateway
 *   presents the key to the cloud (World.gatewayConnects), which registers it to the account that
 *   asked for the key and pushes "setup done". A phone refused the key (gateway bound to another
 *   account) closes without one.
 * - set up (a Wi-Fi change): the same frame with type 14, Wi-Fi changed.
 */
public final class WifiGateway {
    static final int PHONE_PORT = 25526, FOUND = 0x12, KEY = 0x13, WIFI_CHANGED = 0x14, VERSION = 1;
    private static final String MODEL = "SC-GW1";
    private static final long CALL_BACK_MS = 10000;

    private final World world;
    private final String uuid;
    private volatile String key;

    /** uuid: 12 characters, as the frame carries them. */
    public WifiGateway(World world, String uuid) {
        this.world = world;
        this.uuid = uuid;
    }

    /**
     * Waits in the background for Wi-Fi settings naming network ssid with its password, then
     * calls the phone back. Returns the UDP port it listens on (the app's "elian.port").
     */
    public int awaitWifiSetup(final String ssid, final String password) throws IOException {
        final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread listener = new Thread("gateway-wifi-" + uuid) {
            @Override
            public void run() {
                byte[] buf = new byte[512];
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        String[] fields = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\0", -1);
                        if (fields.length >= 3 && fields[0].equals(ssid) && fields[1].equals(password)) {
                            callPhone(fields[2]);
                            return;
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    World.say("gateway " + uuid + ": " + e);
                } finally {
                    socket.close();
                }
            }
        };
        listener.setDaemon(true);
        listener.start();
        return socket.getLocalPort();
    }

    private void callPhone(String phone) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + CALL_BACK_MS;
        Socket s = null;
        while (s == null) {
            try {
                s = new Socket(phone, PHONE_PORT);
            } catch (IOException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        try (Socket phoneSocket = s) {
            int type = key == null ? FOUND : WIFI_CHANGED;
            byte[] model = MODEL.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) type, VERSION, 0, (byte) model.length});
            for (byte b : uuid.getBytes(StandardCharsets.UTF_8)) {
                frame.write(b ^ (type + VERSION + 1));
            }
            frame.write(model);
            frame.write(new byte[]{(byte) 0xFE, (byte) 0xFE});
            phoneSocket.getOutputStream().write(frame.toByteArray());
            if (type == FOUND) {
                takeKey(phoneSocket.getInputStream());
            }
        }
    }

    private void takeKey(InputStream in) throws IOException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            reply.write(b);
        }
        byte[] r = reply.toByteArray();
        if (r.length < 8 || (r[2] & 0xFF) != KEY || (r[r.length - 1] & 0xFF) != 0xFE) {
            World.say("gateway " + uuid + ": no key from the phone");
            return;
        }
        byte[] k = new byte[(r[4] & 0xFF) << 8 | r[5] & 0xFF];
        for (int i = 0; i < k.length; i++) {
            k[i] = (byte) (r[6 + i] ^ 0x15);
        }
        String presented = new String(k, StandardCharsets.UTF_8);
        if (world.gatewayConnects(uuid, presented)) {
            key = presented;
        }
    }
}
