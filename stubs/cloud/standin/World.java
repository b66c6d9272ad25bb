package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Part of the stand-in cloud (see StandInCloud): what the cloud knows per account (its home with
 * families, that is gateways, their devices, recipes, time logs and camera images; members;
 * profile), and the tester's operations that change it. Whatever the app listens for is pushed
 * on app/&lt;token&gt;/pushes to every session of every account that shares the home.
 *
 * A push: [0x5A device | 0x5B app, with 0x80 for "ack wanted"] [sub] [push id u16] [00] [data];
 * device data starts with recipe type 00 and the device uuid. The app acks on app/&lt;token&gt;/results.
 */
public final class World {
    interface Publisher {
        void publish(String topic, byte[] payload);
    }

    static final String IMAGE_URL = "https://api.service.example:2358/images/";
    /** Account types in the protocol check reply. */
    static final int OWNER = 1, MEMBER = 2;
    /** Bool attributes with the event codes of their on and off states, and the log text. */
    private static final Object[][] EVENTS = {{1, 261, 262, "door open", "door closed"},
            {2, 515, 516, "water detected", "water gone"}, {3, 771, 772, "someone detected", "no one detected"},
            {6, 1539, 1540, "movement", "movement stopped"}, {9, 2307, 2308, "smoke detected", "smoke gone"},
            {10, 2563, 2564, "gas detected", "gas gone"}, {-127, 33029, 33030, "switched on", "switched off"},
            {11, 2821, 2822, "light on", "light off"}};
    /** Default recipes of a new gateway: trigger type, action type, scenes (1 home, 2 away, 4 sleep). */
    private static final int[][] DEFAULTS = {{261, 57359, 2}, {771, 57359, 6}, {2307, 57611, 7}, {515, 57611, 7}};
    /** What the cloud recommends: id, text, trigger type, action type. */
    static final Object[][] RECOMMENDED = {{"R1", "Light up when someone comes in", 771, 2821},
            {"R2", "Socket off when the door opens", 261, 33030}, {"R3", "Tell me when water leaks", 515, 57611}};

    static final class Account {
        String mobile;
        String password;
        String email = "", nickname = "";
        final Set<String> tokens = new LinkedHashSet<>();
        /** Set while this account is a member of another account's home. */
        Account owner;
        /** The home's gateways, its members (mobile to name) and scene, kept on the owner. */
        final Map<String, Family> families = new LinkedHashMap<>();
        final Map<String, String> members = new LinkedHashMap<>();
        int scene = 1;
        final Map<String, Integer> unread = new HashMap<>();
        final List<String> feedback = new ArrayList<>();

        Account(String mobile, String password) {
            this.mobile = mobile;
            this.password = password;
        }

        Account home() {
            return owner != null ? owner : this;
        }
    }

    /** A family is a gateway and what is paired with it; the gateway is its first device. */
    static final class Family {
        final String uuid;
        final Account owner;
        boolean permitJoin = true;
        long versionCode = 100;
        String versionName = "1.0.0", model = "SC-GW1", description = "stand-in gateway";
        long built = now();
        long nextCode;
        String nextName;
        final Map<String, Device> devices = new LinkedHashMap<>();
        final Map<Integer, Recipe> recipes = new TreeMap<>();
        int nextRecipe = 1;
        final List<Log> logs = new ArrayList<>();
        final List<Image> images = new ArrayList<>();

        Family(String uuid, Account owner) {
            this.uuid = uuid;
            this.owner = owner;
        }

        String name() {
            return devices.get(uuid).name;
        }
    }

    static final class Device {
        final String uuid;
        final int type;
        String name;
        int status = 1;
        long changed = now();
        /** Attribute code to its value as the protocol encodes it, the type's own attribute first. */
        final Map<Integer, byte[]> attrs = new LinkedHashMap<>();

        Device(String uuid, int type, String name) {
            this.uuid = uuid;
            this.type = type;
            this.name = name;
        }
    }

    static final class Recipe {
        int id, status, trigType, actType, scene, weekdays;
        boolean isDefault;
        String trigger, action, recommendId;
        byte[] content;
        long start, end;

        static Recipe read(Wire.In in) {
            Recipe r = new Recipe();
            r.id = (int) in.u32();
            r.status = in.u8();
            r.trigger = in.str();
            r.action = in.str();
            r.trigType = in.u16();
            r.actType = in.u16();
            r.content = new byte[contentLength(r.trigType)];
            for (int i = 0; i < r.content.length; i++) {
                r.content[i] = (byte) in.u8();
            }
            r.recommendId = in.str();
            r.scene = in.u8();
            r.start = in.u32();
            r.end = in.u32();
            r.weekdays = in.u8();
            return r;
        }

        void write(Wire.Out out) {
            out.u32(isDefault ? id | 0x80000000L : id).u8(status).str(trigger).str(action).u16(trigType).u16(actType)
                    .bytes(content).str(recommendId).u8(scene).u32(start).u32(end).u8(weekdays);
        }

        static int contentLength(int trigType) {
            switch (trigType) {
                case 263: return 4;
                case 1025: case 1026: case 1281: case 1282: return 1;
                case 57354: return 9;
                default: return 0;
            }
        }
    }

    static final class Log {
        String id, device, content;
        long time;
        int type;

        void write(Wire.Out out) {
            out.str(id).u64(time).u8(type).str(device).str(content).str(content);
        }
    }

    static final class Image {
        String camera, key;
        long time;
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    /** Gateway setups begun by the app (gateway key asked): gateway uuid to {account, key}. */
    final Map<String, String[]> pendingGateways = new HashMap<>();
    int minProtocol = 1;
    private final Map<Integer, String> unacked = new HashMap<>();
    private int pushIds, logIds, imageIds;
    private final SecureRandom random = new SecureRandom();
    private final Publisher publisher;

    World(Publisher publisher) {
        this.publisher = publisher;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String random(String alphabet, int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return s.toString();
    }

    // ---- the tester's operations (console lines and tests) ----

    /** The SMS code last sent to a mobile, as the phone would show it. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A gateway is set up for the account (or, with a key, finishes the setup the app began). */
    public synchronized void addGateway(String account, String gateway, String name) {
        Account a = accounts.get(account);
        Family taken = family(gateway);
        if (a == null || (taken != null && taken.owner != a.home())) {
            say("gateway " + gateway + " not set up: unknown account or bound to another");
            return;
        }
        if (taken == null) {
            Family f = new Family(gateway, a.home());
            Device gw = new Device(gateway, -32, name);
            gw.attrs.put(15, new byte[]{5});
            gw.attrs.put(33, firmware(f));
            f.devices.put(gateway, gw);
            addDefaults(f);
            a.home().families.put(gateway, f);
        }
        pushApp(family(gateway), 0xE5, new Wire.Out().str(gateway).bytes());
    }

    public synchronized boolean gatewayConnects(String gateway, String key) {
        String[] pending = pendingGateways.get(gateway);
        if (pending == null || !pending[1].equals(key)) {
            return false;
        }
        pendingGateways.remove(gateway);
        addGateway(pending[0], gateway, "Gateway");
        return true;
    }

    /** A device comes in range of a gateway: it joins while the gateway permits joining. */
    public synchronized void deviceInRange(String gateway, int type, String uuid, String name) {
        Family f = family(gateway);
        Family other = familyOfDevice(uuid);
        if (f == null || !f.permitJoin) {
            say("device " + uuid + " ignored: no such gateway or joining is off");
        } else if (other != null && other != f) {
            Device d = other.devices.get(uuid);
            pushDevice(f, 0xF1, d, new Wire.Out().u8(d.type).u8(4).str(d.name).bytes());
        } else if (other == null) {
            Device d = new Device(uuid, type, name);
            for (int[] attr : defaultAttributes(type)) {
                d.attrs.put(attr[0], encode(attr[0], attr[1]));
            }
            if (type == 8 || type == 9) {
                // user and password in Base64, as the app's camera setup stores them
                d.attrs.put(14, new Wire.Out().str(Base64.getEncoder().encodeToString("admin".getBytes())).str("").bytes());
            }
            f.devices.put(uuid, d);
            pushDevice(f, 0xF1, d, new Wire.Out().u8(type).u8(2).str(name).bytes());
            log(f, 8, uuid, name + " joined");
        }
    }

    /** A device reports an attribute (a sensor trips, a socket switches, ...). */
    public synchronized void report(String uuid, int attr, long value) {
        report(uuid, attr, value, false);
    }

    void report(String uuid, int attr, long value, boolean byRecipe) {
        Family f = familyOfDevice(uuid);
        if (f == null) {
            say("no device " + uuid);
            return;
        }
        Device d = f.devices.get(uuid);
        byte[] encoded = encode(attr, value);
        d.attrs.put(attr, encoded);
        d.changed = now();
        pushDevice(f, attr, d, encoded);
        for (Object[] e : EVENTS) {
            if ((int) e[0] == attr) {
                log(f, d.type == 1 ? 16 : d.type == 2 ? 17 : d.type == 3 ? 15 : d.type == 4 ? 14 : 13, uuid,
                        d.name + " " + e[value != 0 ? 3 : 4]);
                if (!byRecipe) {
                    runRecipes(f, d, (int) e[value != 0 ? 1 : 2]);
                }
            }
        }
    }

    public synchronized void online(String uuid, boolean online) {
        Family f = familyOfDevice(uuid);
        if (f != null) {
            Device d = f.devices.get(uuid);
            d.status = online ? 1 : 0;
            pushDevice(f, 0xF1, d, new Wire.Out().u8(d.type).u8(d.status).str(d.name).bytes());
        }
    }

    /** The gateway has downloaded a new version and is ready to install it. */
    public synchronized void gatewayUpdate(String gateway, long code, String name, int priority) {
        Family f = family(gateway);
        if (f != null) {
            f.nextCode = code;
            f.nextName = name;
            pushApp(f, 0xE6, new Wire.Out().u32(code).u8(priority).str(name).str(gateway).bytes());
        }
    }

    /** A new app version, broadcast to every app. */
    public synchronized void appVersion(long code, String name, String url, String changeLog, int priority) {
        publisher.publish("broadcast/app/android/1", new Wire.Out().u32(code).u8(priority).str(url)
                .str(Integer.toHexString(url.hashCode())).str(name).str(changeLog).bytes());
    }

    public synchronized void takePicture(String camera) {
        Family f = familyOfDevice(camera);
        if (f == null) {
            say("no camera " + camera);
            return;
        }
        Image image = new Image();
        image.camera = camera;
        image.key = "img" + (++imageIds);
        image.time = now();
        f.images.add(image);
        pushApp(f, 0xE9, new Wire.Out().str(f.uuid).str(camera).str(image.key).str(url(image)).bytes());
    }

    /** The account's tokens stop being valid; its sessions are told so. */
    public synchronized void invalidateTokens(String account) {
        Account a = accounts.get(account);
        if (a != null) {
            push(a, 0x5B, 0xE1, new byte[0]);
            for (String token : a.tokens) {
                tokens.remove(token);
            }
            a.tokens.clear();
        }
    }

    public synchronized void setMinProtocol(int version) {
        minProtocol = version;
    }

    /** The feedback the account's app has sent, oldest first. */
    public synchronized List<String> feedback(String account) {
        return new ArrayList<>(accounts.get(account).feedback);
    }

    /** Pushes to the account, sent with "ack wanted", that its app has not acked yet. */
    public synchronized int unackedPushes(String account) {
        return (int) unacked.values().stream().filter(account::equals).count();
    }

    // ---- used by the command handlers ----

    synchronized void acked(byte[] ack) {
        if (ack.length >= 2) {
            unacked.remove((ack[0] & 0xFF) << 8 | ack[1] & 0xFF);
        }
    }

    Family family(String gateway) {
        for (Account a : accounts.values()) {
            if (a.families.containsKey(gateway)) {
                return a.families.get(gateway);
            }
        }
        return null;
    }

    Family familyOfDevice(String uuid) {
        for (Account a : accounts.values()) {
            for (Family f : a.families.values()) {
                if (f.devices.containsKey(uuid)) {
                    return f;
                }
            }
        }
        return null;
    }

    List<Account> accountsOf(Family f) {
        List<Account> list = new ArrayList<>();
        list.add(f.owner);
        for (String member : f.owner.members.keySet()) {
            list.add(accounts.get(member));
        }
        return list;
    }

    /** A default recipe keeps its id (its place in DEFAULTS) when the defaults are reset. */
    void addDefaults(Family f) {
        f.nextRecipe = Math.max(f.nextRecipe, DEFAULTS.length + 1);
        for (int i = 0; i < DEFAULTS.length; i++) {
            int[] d = DEFAULTS[i];
            Recipe r = new Recipe();
            r.id = i + 1;
            r.isDefault = true;
            r.status = 1;
            r.trigger = "";
            r.action = "";
            r.trigType = d[0];
            r.actType = d[1];
            r.content = new byte[0];
            r.scene = d[2];
            f.recipes.put(r.id, r);
        }
    }

    /** The gateway installs the version it was ready for and reports its firmware. */
    boolean installUpdate(Family f, long code) {
        if (f.nextName == null || (code >= 0 && code != f.nextCode)) {
            return false;
        }
        f.versionCode = f.nextCode;
        f.versionName = f.nextName;
        f.nextName = null;
        Device gw = f.devices.get(f.uuid);
        gw.attrs.put(33, firmware(f));
        pushDevice(f, 33, gw, firmware(f));
        return true;
    }

    void log(Family f, int type, String device, String content) {
        Log l = new Log();
        l.id = "log" + (++logIds);
        l.time = now();
        l.type = type;
        l.device = device;
        l.content = content;
        f.logs.add(0, l);
        for (Account a : accountsOf(f)) {
            int unread = a.unread.merge(f.uuid, 1, Integer::sum);
            Wire.Out entry = new Wire.Out().str(f.uuid);
            l.write(entry);
            push(a, 0x5B, 0xE2, entry.bytes());
            push(a, 0x5B, 0xE3, new Wire.Out().str(f.uuid).u32(unread).bytes());
        }
    }

    static String url(Image image) {
        return IMAGE_URL + image.key + ".png";
    }

    private void runRecipes(Family f, Device d, int event) {
        for (Recipe r : new ArrayList<>(f.recipes.values())) {
            boolean matches = r.trigType == event && (r.trigger.isEmpty() || r.trigger.equals(d.uuid));
            if (r.status != 1 || !matches || (r.scene & f.owner.scene) == 0) {
                continue;
            }
            if (r.actType == 33029 || r.actType == 33030) {
                report(r.action, -127, r.actType == 33029 ? 1 : 0, true);
            } else if (r.actType == 2821 || r.actType == 2822) {
                report(r.action, 11, r.actType == 2821 ? 1 : 0, true);
            } else if (r.actType == 3600) {
                takePicture(r.action);
            }
            log(f, 7, d.uuid, "recipe " + r.id + " ran for " + d.name);
        }
    }

    private void pushDevice(Family f, int sub, Device d, byte[] data) {
        byte[] body = new Wire.Out().u8(0).str(d.uuid).bytes(data).bytes();
        for (Account a : accountsOf(f)) {
            push(a, 0x5A, sub, body);
        }
    }

    private void pushApp(Family f, int sub, byte[] data) {
        for (Account a : accountsOf(f)) {
            push(a, 0x5B, sub, data);
        }
    }

    private void push(Account a, int kind, int sub, byte[] data) {
        for (String token : a.tokens) {
            int id = pushIds = pushIds % 0xFFFF + 1;
            unacked.put(id, a.mobile);
            publisher.publish("app/" + token + "/pushes",
                    new Wire.Out().u8(kind | 0x80).u8(sub).u16(id).u8(0).bytes(data).bytes());
        }
    }

    private static byte[] firmware(Family f) {
        return new Wire.Out().u32(f.versionCode).str(f.versionName).str("stand-in").bytes();
    }

    /** The attributes a device of a type starts with: code, value. */
    private static int[][] defaultAttributes(int type) {
        switch (type) {
            case 1: return new int[][]{{1, 0}, {8, 200}};
            case 2: return new int[][]{{2, 0}, {8, 200}};
            case 3: return new int[][]{{-127, 0}, {7, 0}};
            case 4: return new int[][]{{3, 0}, {4, 22}, {5, 45}, {6, 0}, {8, 200}, {19, 60}, {20, 60}, {21, 60}, {22, 60}};
            case 5: return new int[][]{{9, 0}, {8, 200}};
            case 6: return new int[][]{{10, 0}};
            case 7: return new int[][]{{11, 0}, {12, 0}};
            default: return new int[0][];
        }
    }

    /** An attribute value as the protocol encodes it: u16 power, u32 intervals, else one byte. */
    static byte[] encode(int attr, long value) {
        Wire.Out out = new Wire.Out();
        if (attr == 7) {
            out.u16((int) value);
        } else if (attr >= 19 && attr <= 22) {
            out.u32(value);
        } else {
            out.u8((int) value);
        }
        return out.bytes();
    }

    static void say(String line) {
        System.out.println("[stand-in cloud] " + line);
    }
}
