/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the digest as lowercase hex.
 */
package net.taldatec.wet.liverdoctor_fat.net.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5Utils {

    /**
     * 字符串（UTF-8）的MD5，小写十六进制
     */
    public static String MD5Encoder(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes negative bytes print as two hex digits, e.g. -1 becomes
                // ff; 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must support MD5 and UTF-8, so these checked exceptions are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
