/*
 * Hashes a byte array with MD5 and returns the 16-byte digest as 32 lower-case hex characters.
 */
package com.priterel.carpoolp.wxapi;

import java.security.MessageDigest;

public class MD5 {

    /**
     * Lower-case hex MD5 of the bytes, or null when MD5 is unavailable.
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns each byte into 0..255, so every byte prints as exactly two
                // digits, e.g. -1 gives "ff".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
