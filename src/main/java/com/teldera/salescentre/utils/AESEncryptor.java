/*
 * Encrypts and decrypts strings with AES under a key derived from seed; encrypt puts a fresh
 * random IV before the ciphertext and Base64-encodes both, and decrypt splits them apart again, so
 * decrypt expects that layout and the same seed.
 */
package com.teldera.salescentre.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：密钥由 seed 的 SHA-256 取前 16 字节，CBC 模式，密文为 Base64(IV + 密文)。
 */
public class AESEncryptor {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String seed, String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV each call, so the same text encrypts differently every time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

        // E.g. 5 bytes of UTF-8 pad to one 16-byte block, giving 16 + 16 = 32 bytes and 44 Base64
        // characters.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decrypt(String seed, String text) throws Exception {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(seed),
                new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        // Deciphers from byte 16 onward, the part after the IV.
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
    }

    private static SecretKeySpec getKey(String seed) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        // 16 key bytes select AES-128.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
