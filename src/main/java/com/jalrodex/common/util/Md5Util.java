/*
 * Hashes a string to lower-case hex MD5.
 */
package com.jalrodex.common.util;

import java.security.MessageDigest;

public class Md5Util {
    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes.
     */
    public static String getStringMD5(String s) {
        try {
            // String.valueOf maps null to the text null, so a null input hashes like that
            // four-letter string.
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The MD5 and UTF-8 names are required on every Java platform, so any failure here is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
