package com.sysaria.android;

import java.nio.charset.StandardCharsets;

/**
 * The engine sends text as hex digits, two per UTF-8 byte.
 */
public class HexString {
    public static String Asc2Bin(String hex) {
        // An odd trailing digit is dropped: "414" gives one byte 0x41, "A". A non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
