/*
 * Encrypts a string with a built-in RSA public key and returns the ciphertext as single-line
 * Base64.
 */
package net.taldatec.wet.liverdoctor_fat.net.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密（密码上传前加密，服务器用私钥解密）
 */
public class RSATools {

    /**
     * 公钥，X.509格式的Base64
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDOwGqMRc0oqeSuRgn5nZn7FENokfmuJd5rQfZWYH22KVGwI7tnsk6k/NlXWiH3bDTK5bhDXy9cpvfbHEbdZSyPTAtI3adK+TIob44VrX5OYyQIt4j3j0ie7PZGpOXoZv7zvyJLlCLH7ksiredghe5xdvhryYNFF86CY7k6Tqv8uQIDAQAB";

    /**
     * RSA/ECB/PKCS1Padding加密，返回不换行的Base64
     */
    public static String strRSA2(String str) {
        try {
            // The key is decoded and rebuilt on every call; nothing is cached.
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            // PKCS#1 v1.5 padding is randomized, so the same input gives different output each
            // time, and the input's UTF-8 bytes must be at most the key's modulus length minus 11
            // bytes.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // An oversized input makes doFinal throw a GeneralSecurityException, which is rethrown
            // here as IllegalStateException.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
