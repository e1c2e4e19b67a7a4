/*
 * Hex-string helpers for the parsers. Each byte is two hex characters, so every byte offset is
 * doubled before it is used as a string index.
 */
package ObreDex.data;

public class DataVolume {
    /** "A5" -> "10100101" */
    public static String hexToBinary(String strHex) {
        String strBinary = Integer.toBinaryString(Integer.parseInt(strHex, 16));
        // Expects a single byte: 05 gives 101, which is left-padded to 00000101.
        return "00000000".substring(strBinary.length()) + strBinary;
    }

    /** 从第 iByte 个字节起取 iLen 个字节的无符号值 */
    public static int getInt(String strData, int iByte, int iLen) {
        // Parses as a long, so a 4-byte value fits before the cast to int; values above 0x7FFFFFFF
        // come back negative.
        return (int) Long.parseLong(strData.substring(iByte * 2, (iByte + iLen) * 2), 16);
    }

    public static byte[] hexStringToBytes(String strHex) {
        byte[] bytes = new byte[strHex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(strHex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
