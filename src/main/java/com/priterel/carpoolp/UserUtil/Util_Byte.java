/*
 * Reads 32-bit integers and text out of received frames and logs raw bytes as hex.
 */
package com.priterel.carpoolp.UserUtil;

import android.util.Log;

import java.nio.charset.Charset;

/**
 * Byte helpers for the socket frames.
 */
public class Util_Byte {

    /**
     * Builds the value most significant byte first. For little-endian it reads the four bytes in
     * reverse. For example, bytes 01 00 00 00 give 1 little-endian and 16777216 big-endian.
     */
    public static int byteToInt32(byte[] buf, int offset, boolean bigEndian) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending into the upper bits.
            int b = buf[offset + (bigEndian ? i : 3 - i)] & 0xFF;
            v = (v << 8) | b;
        }
        return v;
    }

    public static String byteToString(byte[] buf, int offset, int length, String charset) {
        return new String(buf, offset, length, Charset.forName(charset));
    }

    public static void LogToHexString(String tag, byte[] buf, int length) {
        StringBuilder sb = new StringBuilder();
        // A length beyond the buffer is clipped to buf.length.
        for (int i = 0; i < length && i < buf.length; i++) {
            sb.append(String.format("%02X ", buf[i] & 0xFF));
        }
        Log.d(tag, sb.toString());
    }
}
