package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in cloud (see StandInCloud): the protocol's field encoding, big-endian. A str
 * is a u16 count of UTF-8 bytes and the bytes; an empty or null str is 00 00.
 */
final class Wire {
    private Wire() {
    }

    /** Reads fields in order; reading past the end throws ArrayIndexOutOfBoundsException. */
    static final class In {
        final byte[] b;
        int p;

        In(byte[] b, int p) {
            this.b = b;
            this.p = p;
        }

        int u8() {
            return b[p++] & 0xFF;
        }

        int u16() {
            return u8() << 8 | u8();
        }

        long u32() {
            return (long) u16() << 16 | u16();
        }

        String str() {
            int n = u16();
            if (p + n > b.length) {
                throw new ArrayIndexOutOfBoundsException(p + n);
            }
            String s = new String(b, p, n, StandardCharsets.UTF_8);
            p += n;
            return s;
        }
    }

    static final class Out {
        private final ByteArrayOutputStream o = new ByteArrayOutputStream();

        Out u8(int v) {
            o.write(v);
            return this;
        }

        Out u16(int v) {
            return u8(v >> 8).u8(v);
        }

        Out u32(long v) {
            return u16((int) (v >> 16)).u16((int) v);
        }

        Out u64(long v) {
            return u32(v >>> 32).u32(v);
        }

        Out str(String s) {
            byte[] t = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
            u16(t.length);
            o.write(t, 0, t.length);
            return this;
        }

        Out bytes(byte[] t) {
            o.write(t, 0, t.length);
            return this;
        }

        byte[] bytes() {
            return o.toByteArray();
        }
    }
}
