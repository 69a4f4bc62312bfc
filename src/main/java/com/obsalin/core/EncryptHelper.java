/*
 * Hashes UTF-8 text with MD5 and returns the digest as a 32-digit lowercase hex string.
 */
package com.obsalin.core;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//加密扩展
public class EncryptHelper {

    /** 32位小写MD5 */
    public static String Md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros, e.g. a digest whose first byte is 0x0a gives "0a..."
            // rather than "a...".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
