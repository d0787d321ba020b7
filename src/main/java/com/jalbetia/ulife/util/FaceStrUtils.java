/*
 * Encodes text as uppercase hex of its UTF-8 bytes and decodes it back, with two hex digits per
 * byte.
 */
package com.jalbetia.ulife.util;

import java.nio.charset.StandardCharsets;

/**
 * 文字（含表情）传输编码：UTF-8字节转成大写十六进制串。
 * 逐字节编码，所以 decode(encode(a) + encode(b)) 等于 a + b。
 */
public class FaceStrUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encode(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, then low; the & 0x0F drops sign extension, so byte -17 (0xEF)
            // gives E and then F.
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static String decode(String hexStr) {
        // An odd-length input loses its last digit, and a pair that is not hex throws
        // NumberFormatException.
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
