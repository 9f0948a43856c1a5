package com.mivanix.orbitnow.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * The app hides some of its strings with this class. Only what compiles its callers (Tools.encrypt /
 * Tools.decrypt, which nothing calls) is here: SHA256 is real, encrypt and decrypt always refuse,
 * by design, so no hidden string is ever decoded.
 */
public class CryptLib {

    public String encrypt(String plainText, String key, String iv) throws GeneralSecurityException {
        throw new GeneralSecurityException("encryption is not available");
    }

    public String decrypt(String cipherText, String key, String iv) throws GeneralSecurityException {
        throw new GeneralSecurityException("decryption is not available");
    }

    /** The SHA-256 of text as lower-case hex, cut to length characters. */
    public static String SHA256(String text, int length) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.length() > length ? hex.substring(0, length) : hex.toString();
    }
}
