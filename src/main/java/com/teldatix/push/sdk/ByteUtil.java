package com.teldatix.push.sdk;

/**
 * Byte helpers for the push protocol's frames.
 */
public class ByteUtil {

    /** Lower-case hex digits, two per byte, e.g. {0x7e, 0x01} gives "7e01"; null gives null. */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /** a followed by b in a new array. */
    public static byte[] addBytes(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
