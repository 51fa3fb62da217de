// Stand-in for the host framework: symmetric, deterministic text cipher with a passphrase (AES, Base64 text).
package com.torravio.common.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    private final SecretKeySpec key;

    /**
     * Only the algorithm "AES" is supported: AES/ECB/PKCS5Padding with the first 16 bytes of the
     * SHA-256 of the passphrase as key, so the same text always gives the same cipher text.
     */
    public Crypto(String passphrase, String algorithm) {
        if (!"AES".equalsIgnoreCase(algorithm)) {
            throw new IllegalArgumentException("Algoritmo de cifrado no soportado: " + algorithm);
        }
        if (passphrase == null) {
            throw new IllegalArgumentException("Falta la clave de cifrado");
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String text) {
        if (text == null) {
            return null;
        }
        return new String(cipher(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private byte[] cipher(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Texto cifrado no valido", e);
        }
    }
}
