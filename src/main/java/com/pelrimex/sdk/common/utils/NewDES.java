/*
 * Computes a four-byte MAC over hex data with a 16-byte hex key and returns it as upper-case hex.
 * PBOC_3DES_MAC does the padding and chaining, while des runs each single-block DES step.
 */
package com.pelrimex.sdk.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBOC MAC (ISO 9797-1 algorithm 3): data padded with 80 00.., single DES CBC with the left half of the 16-byte key,
 * the last block finished with the right half (decrypt) and the left half (encrypt); the first 4 bytes in hex.
 */
public class NewDES {

    public static String PBOC_3DES_MAC(String data, String key) throws Exception {
        byte[] keyBytes = hexToBytes(key);
        byte[] left = new byte[8];
        byte[] right = new byte[8];
        System.arraycopy(keyBytes, 0, left, 0, 8);
        // A key shorter than 16 bytes throws here; bytes after the sixteenth are ignored.
        System.arraycopy(keyBytes, 8, right, 0, 8);
        byte[] dataBytes = hexToBytes(data);
        // At least one byte is always added: 8 data bytes give 16 padded bytes, and 5 give 8.
        byte[] padded = new byte[(dataBytes.length / 8 + 1) * 8];
        System.arraycopy(dataBytes, 0, padded, 0, dataBytes.length);
        // The bytes after the 80 are already zero from the new array.
        padded[dataBytes.length] = (byte) 0x80;
        // The block starts as zeros, so the first XOR just copies the first data block.
        byte[] block = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                block[j] ^= padded[i + j];
            }
            // Each cipher block is XORed into the next data block, as in CBC.
            block = des(Cipher.ENCRYPT_MODE, left, block);
        }
        // Only the final block gets the right-half decrypt and the left-half encrypt.
        block = des(Cipher.ENCRYPT_MODE, left, des(Cipher.DECRYPT_MODE, right, block));
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            mac.append(String.format("%02X", block[i] & 0xFF));
        }
        return mac.toString();
    }

    private static byte[] des(int mode, byte[] key, byte[] block) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "DES"));
        return cipher.doFinal(block);
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
