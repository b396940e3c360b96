/*
 * Builds and cleans up capture file paths under the app's files directory, as
 * root/dir/name_type.ext. getPath is the one place a path is formed, so isFileExists and the
 * capture screens agree on names. deleteDir removes one serial's whole folder.
 */
package com.pelrimex.sdk.etc.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 拍摄文件的存放：应用文件目录/dir/name_type.ext，dir和name都是激活流水号serial_no，
 * type为01车内照片、02车外照片、03车外闪灯视频、04视频封面。
 */
public class VideoUtil {

    public static File getRootDir(Context context) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }

    /**
     * 文件路径，例如 .../20191001VVBB/20191001VVBB_03.mp4
     */
    public static String getPath(Context context, String dir, String name, String type, String ext) {
        File file = new File(new File(getRootDir(context), dir), name + "_" + type + "." + ext);
        return file.getAbsolutePath();
    }

    public static boolean isFileExists(Context context, String dir, String name, String type, String ext) {
        File file = new File(getPath(context, dir, name, type, ext));
        // Uses isFile, so a directory at that path counts as absent.
        return file.isFile();
    }

    public static boolean deleteFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // True only when a regular file existed and was deleted.
        return file.isFile() && file.delete();
    }

    /**
     * 删除serial_no对应的文件夹及其中的文件，文件夹已不存在时返回true
     */
    public static boolean deleteDir(Context context, String serial) {
        File dir = new File(getRootDir(context), serial);
        deleteRecursive(dir);
        // A folder that never existed also gives true.
        return !dir.exists();
    }

    private static void deleteRecursive(File file) {
        // listFiles is null for a plain file, which ends the recursion. Children are deleted first
        // because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        if (file.exists() && !file.delete()) {
            Logger.e("删除失败:" + file.getAbsolutePath());
        }
    }

    /**
     * 视频的第一帧，取不到时返回null
     */
    public static Bitmap getVideoThumbnail(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            Logger.e("获取视频封面失败:" + e.getMessage());
        } finally {
            try {
                // release declares IOException on newer APIs, so both exception types are caught.
                retriever.release();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
