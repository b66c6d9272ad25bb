/*
 * Static helpers that convert between strings, integers and byte arrays, and that grow a boxed
 * Byte list; every multi-byte conversion puts the most significant byte first.
 */
package com.obvetec.scsdk.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ByteUtils {

    /**
     * Null input gives null; if the encoding lookup throws, the zero-filled array with one byte
     * per char is returned instead.
     */
    public static byte[] toUtf8Bytes(String text) {
        if (text == null) {
            return null;
        }

        byte[] bytes = new byte[text.length()];
        try {
            bytes = text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Empty input yields null rather than an empty string; a null array throws
     * NullPointerException at the length check.
     */
    public static String fromUtf8Bytes(byte[] value) {
        if (value.length <= 0) {
            return null;
        }

        String resultUtf8 = null;
        try {
            resultUtf8 = new String(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultUtf8;
    }

    /**
     * Keeps only the low 16 bits, high byte first: 0x1234 gives {0x12, 0x34}, and 0x12345 gives
     * {0x23, 0x45}.
     */
    public static byte[] intToBytes2(int value) {
        byte[] result = new byte[2];
        result[0] = (byte) ((value & 0xff00) >> 8);
        result[1] = (byte) (value & 0xff);
        return result;
    }

    /**
     * 取低4字节，高位在前
     */
    public static byte[] longToBytes8(long value) {
        // Output is four bytes, so bits above 31 are dropped: 0x100000001L gives {0, 0, 0, 1}.
        byte[] result = new byte[4];
        result[0] = (byte) ((value >> 24) & 0xff);
        result[1] = (byte) ((value >> 16) & 0xffL);
        result[2] = (byte) ((value >> 8) & 0xffL);
        result[3] = (byte) (value & 0xFFL);
        return result;
    }

    public static byte[] intToBytes4(int value) {
        byte[] result = new byte[4];
        // The shift is signed, but the byte cast keeps only the low 8 bits, so negative ints still
        // split correctly: -1 gives four 0xFF bytes.
        result[0] = (byte) ((value & 0xFF000000) >> 24);
        result[1] = (byte) ((value & 0x00FF0000) >> 16);
        result[2] = (byte) ((value & 0x0000FF00) >> 8);
        result[3] = (byte) (value & 0x000000FF);
        return result;
    }

    public static int bytesToInt2(byte[] src) {
        // The masks keep both bytes unsigned, so {0xFF, 0xFF} gives 65535, not -1; only the first
        // two elements are read.
        return (src[1] & 0xFF) | ((src[0] << 8) & 0xff00);
    }

    public static long bytesToLong8(byte[] value) {
        long result = 0L;
        // Reads exactly eight bytes from index 0, the first being most significant; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 8; ++i) {
            result <<= 8;
            result |= (value[i] & 0xff);
        }
        return result;
    }

    /**
     * A null list is replaced by a new one, so callers must use the returned list; a null or empty
     * array leaves the list unchanged.
     */
    public static ArrayList<Byte> appendBytes(ArrayList<Byte> sbytes, byte[] bytes) {
        if (sbytes == null) {
            sbytes = new ArrayList<Byte>();
        }
        if (bytes != null && bytes.length > 0) {
            for (byte b : bytes) {
                sbytes.add(b);
            }
        }
        return sbytes;
    }

    /**
     * Masking undoes sign extension: (byte) 0x80 becomes 128 rather than -128.
     */
    public static int unsignedByteToInt(byte b) {
        return (int) b & 0xFF;
    }

    public static byte intToByte(int value) {
        return (byte) (value & 0xFF);
    }
}
