/* Stand-in for BluetoothKit's ByteUtils: hex text to bytes and back; stringToHexString/hexStringToString
 * turn UTF-8 text into upper-case hex (two digits a byte) and back, as CanShuFragment writes and reads
 * device strings. */
package com.inuker.bluetooth.library.utils;

import java.nio.charset.StandardCharsets;

public class ByteUtils {
    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] stringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String stringToHexString(String text) {
        return byteToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String hexStringToString(String hex) {
        return new String(stringToBytes(hex), StandardCharsets.UTF_8);
    }
}
