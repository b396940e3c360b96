/*
 * Converts a path to a File, and hashes a file's contents with MD5 by streaming them through an 8
 * KB buffer, so large files are never held in memory at once.
 */
package com.pelrimex.sdk.etc.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 根据路径获取文件，路径为空时返回null
     */
    public static File getFileByPath(String filePath) {
        return TextUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    /**
     * 文件的MD5，32位小写十六进制
     */
    public static String getMd5ByFile(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // A missing file throws an IOException here; the finally block below closes the stream
        // even if a read throws.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        byte[] md5 = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : md5) {
            // Masking to 0-255 stops negative bytes from printing as long values, and %02x pads to
            // two digits. For example, byte 0x0A becomes "0a", so 16 bytes always give 32
            // characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
