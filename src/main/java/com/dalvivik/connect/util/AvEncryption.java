/*
 * The byte forms do the cipher work; the text forms turn the long id into key bytes and wrap the
 * result with UTF-8 and Base64. Each call draws a fresh IV, so encrypting the same text twice
 * gives different output, and equal plaintexts cannot be matched by comparing cipher texts.
 */
package com.dalvivik.connect.util;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 encryption (GCM, a random IV in front of the cipher text). The 128-bit key is derived
 * from the given key bytes or id, so only the same key decrypts, and a wrong key fails: the byte
 * forms then return null, the text forms null as well.
 */
public class AvEncryption {
    private static final String TAG = "AvEncryption";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /**
     * Any key length works: SHA-256 gives 32 bytes, and the first 16 form the AES-128 key.
     */
    private static SecretKeySpec deriveKey(byte[] keyBytes) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyBytes);
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * The id becomes its 8 big-endian bytes, which deriveKey then hashes.
     */
    private static byte[] idToKey(long id) {
        return ByteBuffer.allocate(Long.BYTES).putLong(id).array();
    }

    public static byte[] encryptAES128(byte[] data, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(key), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(data);
            // Output is the 12-byte IV, then the cipher text with GCM's 16-byte tag appended, so 5
            // bytes of data give 33 bytes.
            return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
        } catch (GeneralSecurityException ex) {
            Logger.getInstance().logError(TAG, ex);
            return null;
        }
    }

    public static byte[] decryptAES128(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from the first 12 bytes. A wrong key or altered data fails the tag
            // check, and input shorter than the IV throws a runtime error; both are caught and end
            // in null.
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(key), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | RuntimeException ex) {
            Logger.getInstance().logError(TAG, "Decryption failed: " + ex);
            return null;
        }
    }

    /**
     * Base64 of the cipher text; the key is derived from id.
     */
    public static String encryptAES128(String text, long id) {
        if (text == null) {
            return null;
        }
        byte[] encrypted = encryptAES128(text.getBytes(StandardCharsets.UTF_8), idToKey(id));
        return encrypted == null ? null : Base64.getEncoder().encodeToString(encrypted);
    }

    public static String encryptAES128(char[] text, long id) {
        if (text == null) {
            return null;
        }
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(text));
        // The encoder's backing array can be longer than the encoded bytes, so only the part up to
        // limit is copied.
        byte[] data = Arrays.copyOf(bytes.array(), bytes.limit());
        byte[] encrypted = encryptAES128(data, idToKey(id));
        // The plaintext copy is zeroed once it has been used; the char array itself is left to the
        // caller.
        Arrays.fill(data, (byte) 0);
        return encrypted == null ? null : Base64.getEncoder().encodeToString(encrypted);
    }

    public static String decryptAES128(String text, long id) {
        if (text == null) {
            return null;
        }
        try {
            byte[] decrypted = decryptAES128(Base64.getDecoder().decode(text), idToKey(id));
            return decrypted == null ? null : new String(decrypted, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            Logger.getInstance().logError(TAG, "Decryption failed: " + ex);
            return null;
        }
    }
}
