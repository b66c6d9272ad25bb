package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in cloud (see StandInCloud): the cloud and gateway side of each command the
 * app publishes on app/&lt;token&gt;/commands, answered from the World.
 *
 * A command: [type, | 0x80 when extended] [sub] [id u16, extended only] [00] [payload]. Only an
 * extended command is answered, on app/&lt;token&gt;/replies: [id u16] [result u8] [body]. A handler
 * reads the payload and writes the body; it refuses with a result code (4 not found, 3 old
 * password wrong, 18 bound to another, ...). To add a command: one on(sub, handler) line below.
 */
final class Commands {
    interface Handler {
        void handle(World.Account a, Wire.In in, Wire.Out out) throws Refused;
    }

    static final class Refused extends Exception {
        final int code;

        Refused(int code) {
            super("result " + code);
            this.code = code;
        }
    }

    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final World w;

    Commands(World w) {
        this.w = w;
        // protocol check (type 0x7F): the app's protocol version; account type and families
        on(0x00, (a, in, out) -> {
            if (in.u8() < w.minProtocol) {
                throw new Refused(1);
            }
            families(a, out.u8(a.owner == null ? World.OWNER : World.MEMBER));
        });
        on(0x97, (a, in, out) -> families(a, out));
        on(0x9F, (a, in, out) -> out.u8(a.home().scene));
        on(0xD4, (a, in, out) -> a.home().scene = in.u8());
        // server info, heartbeat, product report, locale: taken
        for (int sub : new int[]{0xC5, 0xC6, 0xC2, 0xDB}) {
            on(sub, (a, in, out) -> { });
        }
        // account
        on(0xA0, (a, in, out) -> out.str(a.mobile).str(a.email).str(a.nickname));
        // profile update: mobile, e-mail, nickname; the app sends only what changes, an empty one stays
        on(0xD6, (a, in, out) -> {
            String mobile = in.str(), email = in.str(), nickname = in.str();
            if (!mobile.isEmpty() && !mobile.equals(a.mobile) && w.accounts.containsKey(mobile)) {
                throw new Refused(61);
            }
            if (!mobile.isEmpty()) {
                w.accounts.remove(a.mobile);
                a.mobile = mobile;
                w.accounts.put(mobile, a);
            }
            a.email = email.isEmpty() ? a.email : email;
            a.nickname = nickname.isEmpty() ? a.nickname : nickname;
        });
        on(0xC4, (a, in, out) -> {
            if (!in.str().equals(a.password)) {
                throw new Refused(3);
            }
            a.password = in.str();
        });
        on(0xCC, (a, in, out) -> {
            a.feedback.add(in.str());
            World.say("feedback from " + a.mobile + ": " + a.feedback.get(a.feedback.size() - 1));
        });
        // members of the home
        on(0x9C, (a, in, out) -> {
            out.u8(a.home().members.size());
            for (Map.Entry<String, String> m : a.home().members.entrySet()) {
                out.u8(World.MEMBER).str(m.getKey()).str(m.getValue());
            }
        });
        on(0xCA, (a, in, out) -> {
            int op = in.u8();
            World.Account m = w.accounts.get(in.str());
            String name = in.str();
            World.Account home = a.home();
            if (m == null) {
                throw new Refused(13);
            } else if (op == 2 && m.owner != home) {
                throw new Refused(4);
            } else if (op == 1 && (m == home || m.owner != null)) {
                throw new Refused(6);
            } else if (op == 1 && !m.families.isEmpty()) {
                throw new Refused(17);
            }
            m.owner = op == 1 ? home : null;
            if (op == 1) {
                home.members.put(m.mobile, name);
            } else {
                home.members.remove(m.mobile);
            }
        });
        // gateways
        on(0xC3, (a, in, out) -> {
            String gateway = in.str();
            World.Family f = w.family(gateway);
            if (f != null && f.owner != a.home()) {
                throw new Refused(18);
            }
            String key = w.random("0123456789abcdef", 16);
            w.pendingGateways.put(gateway, new String[]{a.mobile, key});
            out.str(key);
        });
        on(0x9E, (a, in, out) -> {
            World.Family f = family(a, in.str());
            out.u32(f.versionCode).str(f.versionName).str(f.model).u32(f.built).str(f.description);
        });
        on(0xC7, (a, in, out) -> {
            boolean on = in.u8() != 0;
            family(a, in.str()).permitJoin = on;
        });
        on(0xD8, (a, in, out) -> {
            World.Family f = family(a, in.str());
            f.devices.get(f.uuid).attrs.put(15, new byte[]{(byte) in.u8()});
        });
        on(0xD2, (a, in, out) -> {
            if (!w.installUpdate(family(a, in.str()), -1)) {
                throw new Refused(4);
            }
        });
        on(0xDC, (a, in, out) -> {
            World.Family f = family(a, in.str());
            if (!w.installUpdate(f, in.u32())) {
                throw new Refused(4);
            }
        });
        on(0xCB, (a, in, out) -> {
            World.Family f = family(a, in.str());
            a.home().families.remove(f.uuid);
        });
        // devices
        on(0x91, (a, in, out) -> {
            World.Family f = family(a, in.str());
            out.u8(f.devices.size());
            for (World.Device d : f.devices.values()) {
                out.str(d.uuid).u8(d.type).u8(d.status).str(d.name).u8(1);
            }
        });
        on(0x93, (a, in, out) -> {
            World.Family f = family(a, in.str());
            List<byte[]> entries = new ArrayList<>();
            for (World.Device d : f.devices.values()) {
                for (Map.Entry<Integer, byte[]> attr : d.attrs.entrySet()) {
                    entries.add(new Wire.Out().u8(attr.getKey()).u64(d.changed).u8(0).str(d.uuid)
                            .bytes(attr.getValue()).bytes());
                }
            }
            out.u8(entries.size());
            entries.forEach(out::bytes);
        });
        on(0xC1, (a, in, out) -> device(a, in.str()).name = in.str());
        on(0xD0, (a, in, out) -> {
            World.Device d = device(a, in.str());
            World.Family f = w.familyOfDevice(d.uuid);
            if (d.uuid.equals(f.uuid)) {
                throw new Refused(4);
            }
            f.devices.remove(d.uuid);
            w.log(f, 9, d.uuid, d.name + " removed");
        });
        // device control (type 0x41, not answered): recipe type [recipe id], uuid, value; the
        // device takes the value and reports it
        for (int sub : new int[]{0x0B, 0x0C, 0x81, 0x13, 0x14, 0x15}) {
            on(sub, (a, in, out) -> {
                if (in.u8() != 0) {
                    in.u32();
                }
                String uuid = device(a, in.str()).uuid;
                w.report(uuid, (byte) sub, sub >= 0x13 && sub <= 0x15 ? in.u32() : in.u8(), false);
            });
        }
        // cameras
        on(0xD3, (a, in, out) -> {
            in.str();
            String uid = in.str();
            String user = in.str();
            String password = in.str();
            int type = in.u8();
            World.Family f = a.home().families.values().stream().findFirst().orElseThrow(() -> new Refused(4));
            World.Family other = w.familyOfDevice(uid);
            if (other != null && other != f) {
                throw new Refused(18);
            }
            World.Device camera = new World.Device(uid, type == 2 ? 9 : 8, "Camera");
            camera.attrs.put(14, new Wire.Out().str(user).str(password).bytes());
            f.devices.put(uid, camera);
            w.log(f, 8, uid, "camera added");
        });
        on(0xA1, (a, in, out) -> {
            World.Family f = family(a, in.str());
            String camera = in.str();
            long start = in.u32(), end = in.u32();
            List<World.Image> found = new ArrayList<>();
            int total = 0;
            for (World.Image image : f.images) {
                if (image.camera.equals(camera)) {
                    total++;
                    if (image.time >= start && image.time <= end) {
                        found.add(image);
                    }
                }
            }
            out.u32(total).u32(found.size());
            for (World.Image image : found) {
                out.u64(image.time).str(image.key).str(World.url(image));
            }
        });
        on(0xD9, (a, in, out) -> {
            World.Family f = family(a, in.str());
            String camera = in.str();
            for (long n = in.u32(); n > 0; n--) {
                String key = in.str();
                f.images.removeIf(image -> image.camera.equals(camera) && image.key.equals(key));
            }
        });
        // recipes
        on(0x95, (a, in, out) -> {
            World.Family f = family(a, in.str());
            out.u16(f.recipes.size());
            f.recipes.values().forEach(r -> r.write(out));
        });
        on(0xC8, (a, in, out) -> {
            World.Family f = family(a, in.str());
            int op = in.u8();
            World.Recipe r = World.Recipe.read(in);
            World.Recipe old = f.recipes.get(r.id & 0x7FFFFFFF);
            if (op != 1 && old == null) {
                throw new Refused(4);
            }
            if (op == 3) {
                f.recipes.remove(old.id);
                w.log(f, 4, "", "recipe " + old.id + " deleted");
                return;
            }
            r.id = op == 1 ? f.nextRecipe++ : old.id;
            r.isDefault = op != 1 && old.isDefault;
            f.recipes.put(r.id, r);
            w.log(f, op == 1 ? 3 : r.status == 1 ? 5 : 6, r.trigger, "recipe " + r.id + (op == 1 ? " created" : " changed"));
            r.write(out);
        });
        on(0xD7, (a, in, out) -> {
            World.Family f = family(a, in.str());
            f.recipes.values().removeIf(r -> r.isDefault);
            w.addDefaults(f);
        });
        on(0x99, (a, in, out) -> {
            in.str();
            out.u32(World.RECOMMENDED.length);
            for (Object[] r : World.RECOMMENDED) {
                int uses = 0;
                for (World.Account owner : w.accounts.values()) {
                    for (World.Family f : owner.families.values()) {
                        uses += f.recipes.values().stream().filter(x -> r[0].equals(x.recommendId)).count();
                    }
                }
                out.u32(uses).u8(Math.min(5, 1 + uses)).str((String) r[1]).str((String) r[0])
                        .u16((int) r[2]).u16((int) r[3]);
            }
        });
        // time logs: start, number, 02, account; newest first over the home's gateways
        on(0x98, (a, in, out) -> {
            long start = in.u32(), number = in.u32();
            List<World.Log> logs = new ArrayList<>();
            for (World.Family f : a.home().families.values()) {
                logs.addAll(f.logs);
            }
            logs.sort((x, y) -> Long.compare(y.time, x.time));
            a.unread.clear();
            out.u32(logs.size());
            List<World.Log> page = logs.subList((int) Math.min(start, logs.size()),
                    (int) Math.min(start + number, logs.size()));
            out.u32(page.size());
            page.forEach(l -> l.write(out));
        });
    }

    private void on(int sub, Handler handler) {
        handlers.put(sub, handler);
    }

    /** Runs one command of the account; returns the reply, or null when none is due. */
    byte[] handle(World.Account a, byte[] frame) {
        boolean extended = (frame[0] & 0x80) != 0;
        Wire.In in = new Wire.In(frame, extended ? 5 : 3);
        Handler handler = handlers.get(frame[1] & 0xFF);
        Wire.Out body = new Wire.Out();
        int result = 0;
        try {
            synchronized (w) {
                if (handler == null) {
                    throw new Refused(7);
                }
                handler.handle(a, in, body);
            }
        } catch (Refused r) {
            result = r.code;
        } catch (RuntimeException e) {
            result = 5;
        }
        if (!extended) {
            return null;
        }
        Wire.Out reply = new Wire.Out().u8(frame[2]).u8(frame[3]).u8(result);
        return result == 0 ? reply.bytes(body.bytes()).bytes() : reply.bytes();
    }

    private World.Family family(World.Account a, String gateway) throws Refused {
        World.Family f = a.home().families.get(gateway);
        if (f == null) {
            throw new Refused(4);
        }
        return f;
    }

    private World.Device device(World.Account a, String uuid) throws Refused {
        for (World.Family f : a.home().families.values()) {
            if (f.devices.containsKey(uuid)) {
                return f.devices.get(uuid);
            }
        }
        throw new Refused(4);
    }

    private static void families(World.Account a, Wire.Out out) {
        out.u8(a.home().families.size());
        for (World.Family f : a.home().families.values()) {
            out.str(f.uuid).str(f.name());
        }
    }
}
