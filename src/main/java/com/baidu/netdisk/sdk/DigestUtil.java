/*
 * Turns a byte array into its lower-case hex MD5 string, and rethrows a missing MD5 provider as an
 * unchecked exception.
 */
package com.baidu.netdisk.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class DigestUtil {

    private DigestUtil() {
    }

    /**
     * Lower-case hex MD5 of the bytes.
     */
    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xff makes each signed byte 0–255 so it prints as exactly two
                // digits: -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
