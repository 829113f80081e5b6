/*
 * encrypt turns UTF-8 text into Base64 cipher text and decrypt reverses it; both share run, which
 * derives the key and applies AES/ECB/PKCS5Padding.
 */
package com.tortatix.easdk_base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key made from the given key string; the cipher text travels as Base64.
 */
public final class CryptoUtils {

    public static String encrypt(String plain, String key) {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, key, plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String encrypted, String key) {
        return new String(run(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, String key, byte[] input) {
        try {
            // The MD5 digest is always 16 bytes, so any key string, even an empty one, gives an
            // AES-128 key.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // The padding fills to whole 16-byte blocks: 5 bytes of text give one block, which
            // Base64 writes as 24 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            // Any failure, including wrong Base64 text or a wrong key on decrypt, comes out as an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
