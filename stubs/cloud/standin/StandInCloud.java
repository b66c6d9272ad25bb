package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.JdkSslContext;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * The stand-in cloud: stands in for the vendor's cloud service that the app talks to, which this
 * project cannot reach. One program, on the address of the setting stub.host.ip (default
 * 127.0.0.1), where the hosts file of the tests points api.service.example and api.vendor.example:
 * - HTTPS REST on :2358, /api/v3/{send_sms_verify_code, register, login, captcha, reset-password},
 *   with a user store: SMS codes and reset passwords are printed, as the phone or mail would show
 *   them; a captcha image is asked for after three failed logins.
 * - MQTT with mutual TLS on :1886 (the Moquette broker), for the accounts and tokens REST issued;
 *   the cloud and gateway side of the protocol answers each command from the World (Commands) and
 *   pushes what changes in it (World).
 * - Console lines (help lists them) and the public methods of World change the world as a tester
 *   would: a device comes in range, a sensor trips, a gateway update, ...
 * Started in-process by tests (StandInCloud.start()) or on its own: mvn -q test-compile exec:java.
 * Certificates: server.p12 beside this file (the app's res/raw keystores trust its CA).
 */
public final class StandInCloud {
    public static final int REST_PORT = 2358, MQTT_PORT = 1886;
    private static final String SERVER_KEYSTORE = "stubs/cloud/standin/server.p12", SERVER_PASSWORD = "standin-server";
    private static final int FAILS_BEFORE_CAPTCHA = 3;
    /** Digits 0-9 as 3x5 bitmaps, row by row from the top, for captcha and camera images. */
    private static final int[] DIGITS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};
    private static StandInCloud running;

    public final World world;
    private final Commands commands;
    private final Server broker = new Server();
    private final HttpsServer rest;
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Integer> failedLogins = new HashMap<>();

    /** Starts the stand-in once per JVM (class loader) and returns it. */
    public static synchronized StandInCloud start() throws Exception {
        if (running == null) {
            running = new StandInCloud(System.getProperty("stub.host.ip", "127.0.0.1"));
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        StandInCloud cloud = start();
        World.say("running; type help");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("quit"); ) {
            cloud.command(line.trim().split("\\s+"));
        }
        cloud.broker.stopServer();
        cloud.rest.stop(0);
    }

    private StandInCloud(String host) throws Exception {
        world = new World(this::publish);
        commands = new Commands(world);
        SSLContext tls = tls();

        rest = HttpsServer.create(new InetSocketAddress(host, REST_PORT), 0);
        rest.setHttpsConfigurator(new HttpsConfigurator(tls));
        rest.createContext("/api/v3/", this::rest);
        rest.createContext("/images/", this::image);
        rest.setExecutor(Executors.newCachedThreadPool());
        rest.start();

        Properties p = new Properties();
        p.setProperty("host", host);
        p.setProperty("port", "disabled");
        p.setProperty("ssl_port", String.valueOf(MQTT_PORT));
        p.setProperty("need_client_auth", "true");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "stand-in cloud";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                World.say("broker: " + error);
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                byte[] payload = ByteBufUtil.getBytes(msg.getPayload());
                super.onPublish(msg);
                received(msg.getTopicName(), payload);
            }
        }), () -> new JdkSslContext(tls, false, ClientAuth.REQUIRE), (clientId, username, password) -> {
            synchronized (world) {
                World.Account a = password == null ? null : world.tokens.get(new String(password, StandardCharsets.UTF_8));
                return a != null && a.mobile.equals(username) && a.tokens.contains(clientId);
            }
        }, null);
        World.say("REST https://" + host + ":" + REST_PORT + ", MQTT ssl://" + host + ":" + MQTT_PORT);
    }

    /** The server key for api.service.example and api.vendor.example; clients must show a key its CA signed. */
    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(SERVER_KEYSTORE)) {
            keys.load(in, SERVER_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, SERVER_PASSWORD.toCharArray());
        Certificate[] chain = keys.getCertificateChain("server");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", chain[chain.length - 1]);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return tls;
    }

    // ---- MQTT ----

    private void publish(String topic, byte[] payload) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.EXACTLY_ONCE).payload(Unpooled.copiedBuffer(payload)).build(), "stand-in cloud");
    }

    /** app/&lt;token&gt;/commands are answered on app/&lt;token&gt;/replies; app/&lt;token&gt;/results ack pushes. */
    private void received(String topic, byte[] payload) {
        String[] parts = topic.split("/");
        World.Account a;
        synchronized (world) {
            a = parts.length == 3 ? world.tokens.get(parts[1]) : null;
        }
        if (a == null || payload.length < 3) {
            return;
        }
        if (parts[2].equals("results")) {
            world.acked(payload);
        } else if (parts[2].equals("commands")) {
            byte[] reply = commands.handle(a, payload);
            if (reply != null) {
                publish("app/" + parts[1] + "/replies", reply);
            }
        }
    }

    /** The broker drops the MQTT links of the account's sessions (their client ids are its tokens), as a network may. */
    public void dropLinks(String account) {
        synchronized (world) {
            world.accounts.get(account).tokens.forEach(broker::disconnectClient);
        }
    }

    // ---- REST ----

    private void rest(HttpExchange x) {
        try {
            String endpoint = x.getRequestURI().getPath().substring("/api/v3/".length());
            JSONObject in = new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject out;
            synchronized (world) {
                switch (endpoint) {
                    case "send_sms_verify_code": out = smsCode(in); break;
                    case "register": out = register(in); break;
                    case "login": out = login(in); break;
                    case "captcha": out = captcha(status(0).put("message", "ok")); break;
                    case "reset-password": out = resetPassword(in); break;
                    default: send(x, 404, "text/plain", new byte[0]); return;
                }
            }
            send(x, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            World.say("REST " + x.getRequestURI() + " failed: " + e);
            send(x, 400, "text/plain", new byte[0]);
        }
    }

    private JSONObject smsCode(JSONObject in) throws Exception {
        String mobile = in.optString("mobile");
        if (!mobile.matches("\\d{11}")) {
            return status(8).put("field", "mobile").put("message", "mobile format");
        }
        JSONObject refused = checkCaptcha(in, false);
        if (refused != null) {
            return refused;
        }
        if ("registration".equals(in.optString("scenario")) && world.accounts.containsKey(mobile)) {
            return status(6).put("message", "mobile already registered");
        }
        String code = world.random("0123456789", 6);
        world.smsCodes.put(mobile, code);
        World.say("SMS to " + mobile + ": your code is " + code);
        return status(0).put("message", "code sent");
    }

    private JSONObject register(JSONObject in) throws Exception {
        String mobile = in.optString("mobile"), password = in.optString("password");
        JSONObject refused = checkCaptcha(in, false);
        if (refused != null) {
            return refused;
        } else if (!mobile.matches("\\d{11}")) {
            return status(8).put("field", "mobile");
        } else if (!password.matches("(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])[a-zA-Z0-9]{6,20}")) {
            return status(8).put("field", "password");
        } else if (world.accounts.containsKey(mobile)) {
            return status(6);
        } else if (!in.optString("verifyCode").equals(world.smsCodes.get(mobile))) {
            return status(14);
        }
        world.smsCodes.remove(mobile);
        world.accounts.put(mobile, new World.Account(mobile, password));
        return status(0);
    }

    private JSONObject login(JSONObject in) throws Exception {
        String account = in.optString("userAccount");
        if (failedLogins.getOrDefault(account, 0) >= FAILS_BEFORE_CAPTCHA) {
            JSONObject refused = checkCaptcha(in, true);
            if (refused != null) {
                return refused;
            }
        }
        World.Account a = null;
        for (World.Account each : world.accounts.values()) {
            if (each.mobile.equals(account) || each.email.equals(account)) {
                a = each;
            }
        }
        if (a == null || !a.password.equals(in.optString("password"))) {
            failedLogins.merge(account, 1, Integer::sum);
            return status(4);
        }
        failedLogins.remove(account);
        String token = world.random("0123456789abcdef", 32);
        a.tokens.add(token);
        world.tokens.put(token, a);
        return status(0).put("token", token);
    }

    private JSONObject resetPassword(JSONObject in) throws Exception {
        String email = in.optString("email");
        for (World.Account a : world.accounts.values()) {
            if (!email.isEmpty() && a.email.equals(email)) {
                a.password = "Reset" + world.random("0123456789", 6);
                World.say("mail to " + email + ": your new password is " + a.password);
                return status(0);
            }
        }
        return status(4);
    }

    /** Null when the captcha passes (it is used up); else status 20 (required, with a new captcha) or 21 (wrong; it stays). */
    private JSONObject checkCaptcha(JSONObject in, boolean required) throws Exception {
        String token = in.optString("captchaToken", null), answer = in.optString("captchaAnswer", null);
        if (token == null || answer == null) {
            return required ? captcha(status(20).put("message", "captcha required")) : null;
        }
        if (!answer.equals(captchas.get(token))) {
            return status(21).put("message", "captcha is wrong");
        }
        captchas.remove(token);
        return null;
    }

    private JSONObject captcha(JSONObject reply) throws Exception {
        String token = world.random("0123456789abcdef", 16), answer = world.random("0123456789", 5);
        captchas.put(token, answer);
        return reply.put("captchaToken", token).put("captchaImage", Base64.getEncoder().encodeToString(png(answer, true)));
    }

    /** What a person reads in the captcha image of a token (tests read it here). */
    public String captchaAnswer(String token) {
        synchronized (world) {
            return captchas.get(token);
        }
    }

    /** A camera image: the time it was taken (HHMMSS) drawn in digits. */
    private void image(HttpExchange x) {
        String key = x.getRequestURI().getPath().replaceAll(".*/|\\.png$", "");
        synchronized (world) {
            for (World.Account a : world.accounts.values()) {
                for (World.Family f : a.families.values()) {
                    for (World.Image image : f.images) {
                        if (image.key.equals(key)) {
                            long t = image.time % 86400;
                            send(x, 200, "image/png", png(String.format("%02d%02d%02d", t / 3600, t / 60 % 60, t % 60), false));
                            return;
                        }
                    }
                }
            }
        }
        send(x, 404, "text/plain", new byte[0]);
    }

    private byte[] png(String digits, boolean noise) {
        int scale = 6, width = digits.length() * 4 * scale + 2 * scale, height = 7 * scale;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cell = x / scale - 1, row = y / scale - 1, glyph = cell / 4, column = cell % 4;
                boolean ink = cell >= 0 && glyph < digits.length() && column < 3 && row >= 0 && row < 5
                        && (DIGITS[digits.charAt(glyph) - '0'] >> (14 - row * 3 - column) & 1) == 1;
                boolean speck = noise && (x * 7 + y * 13 + digits.hashCode()) % 17 == 0;
                image.setRGB(x, y, ink != speck ? 0x1A237E : 0xF5F5F5);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static JSONObject status(int status) throws Exception {
        return new JSONObject().put("status", status);
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) {
        try (OutputStream out = x.getResponseBody()) {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            out.write(body);
        } catch (Exception e) {
            World.say("REST reply failed: " + e);
        }
    }

    // ---- console ----

    private static final String HELP = String.join("\n",
            "accounts                                  accounts, tokens, gateways and devices",
            "gateway ACCOUNT GATEWAY [NAME]            a gateway is set up for ACCOUNT (setup-done push)",
            "found GATEWAY TYPE UUID [NAME]            a device comes in range (joins while the gateway permits)",
            "                                          TYPE 1 door 2 water 3 socket 4 multi 5 smoke 6 gas 7 light",
            "set UUID ATTR VALUE                       a device reports: ATTR 1 door 2 water 3 infrared 4 temp",
            "                                          5 humidity 6 movement 7 power 8 battery 9 smoke 10 gas",
            "                                          11 light 12 brightness -127 socket 19-22 intervals",
            "online UUID 0|1                           a device goes offline or online",
            "update GATEWAY CODE NAME [PRIORITY]       the gateway is ready for version CODE",
            "app-version CODE NAME URL [PRIORITY]      broadcast a new app version",
            "picture CAMERA                            the camera takes a picture",
            "token-invalid ACCOUNT                     the account's tokens stop being valid",
            "protocol N                                the oldest app protocol version accepted",
            "quit");

    public void command(String[] a) {
        try {
            switch (a[0]) {
                case "accounts": accounts(); break;
                case "gateway": world.addGateway(a[1], a[2], a.length > 3 ? a[3] : "Gateway"); break;
                case "found": world.deviceInRange(a[1], Integer.parseInt(a[2]), a[3], a.length > 4 ? a[4] : a[3]); break;
                case "set": world.report(a[1], Integer.parseInt(a[2]), Long.parseLong(a[3])); break;
                case "online": world.online(a[1], a[2].equals("1")); break;
                case "update": world.gatewayUpdate(a[1], Long.parseLong(a[2]), a[3], a.length > 4 ? Integer.parseInt(a[4]) : 1); break;
                case "app-version": world.appVersion(Long.parseLong(a[1]), a[2], a[3], "", a.length > 4 ? Integer.parseInt(a[4]) : 1); break;
                case "picture": world.takePicture(a[1]); break;
                case "token-invalid": world.invalidateTokens(a[1]); break;
                case "protocol": world.setMinProtocol(Integer.parseInt(a[1])); break;
                case "": break;
                default: System.out.println(HELP);
            }
        } catch (RuntimeException e) {
            System.out.println("? " + e + "\n" + HELP);
        }
    }

    private void accounts() {
        synchronized (world) {
            for (World.Account a : world.accounts.values()) {
                System.out.println(a.mobile + (a.owner != null ? " (member of " + a.owner.mobile + ")" : "") + " tokens " + a.tokens);
                for (World.Family f : a.families.values()) {
                    System.out.println("  gateway " + f.uuid + " '" + f.name() + "'" + (f.permitJoin ? " joining" : ""));
                    for (World.Device d : f.devices.values()) {
                        System.out.println("    " + d.uuid + " type " + d.type + " '" + d.name + "'" + (d.status == 1 ? "" : " offline"));
                    }
                }
            }
        }
    }
}
