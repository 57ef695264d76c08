/*
 * Encrypts a string with AES-GCM under a key taken as its raw UTF-8 bytes. The result is three
 * Base64 parts in NO_WRAP form (flag 2), joined by colons: the random 12-byte IV, the ciphertext
 * and the 16-byte tag. Java's GCM cipher appends the tag to the ciphertext, so the output of
 * doFinal is split at its length minus 16.
 */
package auth;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesGcmCipher {
    public static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plaintext, String key) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        Charset charset = StandardCharsets.UTF_8;
        byte[] keyBytes = key.getBytes(charset);
        // The key length in UTF-8 bytes selects AES-128, AES-192 or AES-256; any other length is
        // rejected before the cipher is initialised.
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            throw new GeneralSecurityException("AES key must be 16, 24, or 32 UTF-8 bytes");
        }

        // Mode 1 is Cipher.ENCRYPT_MODE, and 128 is the tag length in bits, matching the 16-byte
        // split below.
        cipher.init(1, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(plaintext.getBytes(charset));
        int tagOffset = encrypted.length - 16;
        if (tagOffset < 0) {
            throw new GeneralSecurityException("AES-GCM result does not contain an authentication tag");
        }

        byte[] ciphertext = Arrays.copyOf(encrypted, tagOffset);
        byte[] tag = Arrays.copyOfRange(encrypted, tagOffset, encrypted.length);
        return Base64.encodeToString(iv, 2) + ":" + Base64.encodeToString(ciphertext, 2) + ":" + Base64.encodeToString(tag, 2);
    }
}
