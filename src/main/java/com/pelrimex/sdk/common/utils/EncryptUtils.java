/*
 * Encrypts and decrypts request data with 3DES in ECB mode with PKCS5 padding, carrying the cipher
 * text as Base64. It also builds random alphanumeric strings from SecureRandom, such as the random
 * key. Both directions share desTemplate and differ only in the cipher mode and in where Base64 is
 * applied.
 */
package com.pelrimex.sdk.common.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 请求参数加解密：随机3DES密钥 + 3DES(ECB/PKCS5Padding) + Base64
 */
public class EncryptUtils {

    private static final String ALPHA_NUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final String ALGORITHM_3DES = "DESede";
    private static final String TRANSFORMATION_3DES = "DESede/ECB/PKCS5Padding";

    private static final SecureRandom RANDOM = new SecureRandom();

    private EncryptUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 生成指定长度的随机字母数字串
     */
    public static String getRandomAlphaNum(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn evenly from the 62 letters and digits.
            sb.append(ALPHA_NUM.charAt(RANDOM.nextInt(ALPHA_NUM.length())));
        }
        return sb.toString();
    }

    /**
     * 3DES加密后Base64编码（不换行）
     *
     * @param data 明文
     * @param key  24字节密钥
     */
    public static byte[] encrypt3DES2Base64(byte[] data, byte[] key) {
        // NO_WRAP leaves out line breaks; decoding with DEFAULT accepts text with or without them.
        return Base64.encode(desTemplate(data, key, Cipher.ENCRYPT_MODE), Base64.NO_WRAP);
    }

    /**
     * Base64解码后3DES解密
     *
     * @param data Base64编码的密文
     * @param key  24字节密钥
     */
    public static byte[] decryptBase64_3DES(byte[] data, byte[] key) {
        return desTemplate(Base64.decode(data, Base64.DEFAULT), key, Cipher.DECRYPT_MODE);
    }

    private static byte[] desTemplate(byte[] data, byte[] key, int mode) {
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM_3DES);
            // DESedeKeySpec uses the first 24 key bytes; a shorter key throws InvalidKeyException,
            // which is wrapped below.
            SecretKey secretKey = keyFactory.generateSecret(new DESedeKeySpec(key));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION_3DES);
            // A new Cipher is made on every call, so calls share no cipher state.
            cipher.init(mode, secretKey);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Checked failures, bad padding on decrypt among them, become an unchecked
            // IllegalStateException naming the direction.
            throw new IllegalStateException("3DES " + (mode == Cipher.ENCRYPT_MODE ? "加密" : "解密") + "失败", e);
        }
    }
}
