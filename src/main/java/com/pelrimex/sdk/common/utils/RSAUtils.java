/*
 * Encrypts text with RSA/ECB/PKCS1Padding under a fixed Base64-encoded X.509 public key and
 * returns the ciphertext as unwrapped Base64. The key is decoded once and cached in a static field
 * shared by both methods.
 */
package com.pelrimex.sdk.common.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    private RSAUtils() {
        // cannot be instantiated
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Synchronized so that only one thread builds the key. After the first success, the argument
     * is ignored and the cached key is returned.
     */
    public static synchronized RSAPublicKey getPublicKey(String pubKeyE) throws Exception {

        if (publicKey == null) {
            byte[] pubBytes = Base64.decode(pubKeyE.getBytes(), Base64.DEFAULT);
            X509EncodedKeySpec pubKey = new X509EncodedKeySpec(pubBytes);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            publicKey = (RSAPublicKey) factory.generatePublic(pubKey);
        }

        return publicKey;
    }

    public static String encrypt(String plainText) throws Exception {

        final String pubKeyE = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7ttoUuexgW14h2sudhMhCeCRmSsTr/wpmLClZi1Hmqf32x85fO3OtADBifZ2gc+0LE3UzDkFSM6cE47h0Wmq5N9a9QD6lW/YcEBqu7gAw4uF2oscrsm8UcaA0sEj9EoS5MrqHy6utb44FgAZI7hrhMV7BvpfyOxxVHC4DpoC+gQIDAQAB";
        getPublicKey(pubKeyE);

        if (publicKey != null) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Encodes the plain text as UTF-8 before encryption. NO_WRAP keeps the Base64 output
            // on one line.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes("utf-8")), Base64.NO_WRAP);
        } else {
            throw new NullPointerException("encrypt PublicKey is null !");
        }
    }

    private static RSAPublicKey publicKey = null;

}
