/*
 * Helpers for captured photos. They save a bitmap to the path VideoUtil derives from the serial
 * number and file type, rotate a bitmap to match the EXIF orientation stored in a file, and
 * re-encode an oversized JPEG at lower quality. saveBitmapFromCamera returns the target path
 * whether or not a file was written. showBitmap reads the orientation from the file at path, so
 * that file must be the saved photo.
 */
package com.pelrimex.sdk.etc.view.CameraView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.etc.view.video.VideoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照图片的保存、旋转、压缩和显示
 */
public class BitmapUtils {

    /**
     * 保存相机拍摄的图片到 VideoUtil.getPath(context, serial_no, serial_no, fileType, "jpg")，
     * 返回该路径
     */
    public static String saveBitmapFromCamera(Context context, Bitmap bitmap, String serial_no, String fileType) {
        String path = VideoUtil.getPath(context, serial_no, serial_no, fileType, "jpg");
        // A null bitmap still returns the path so the caller's flow continues; no file is written
        // in this case.
        if (bitmap == null) {
            Logger.e("拍摄的图片为空");
            return path;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Creates the per-serial directory on the first save. The mkdirs result is ignored, so a
        // failure shows up as the IOException when the file is opened.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            Logger.e("保存图片失败:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * 将图片按顺时针旋转degree度
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        // Returns the input unchanged for null, 0, 360 or -360, so no copy is made.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself. The source is recycled only when a new bitmap
        // was made, so the caller must stop using the passed bitmap and use the returned one.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 文件超过maxSize字节时逐步降低JPEG质量重新保存，直到不超过maxSize或质量降到10
     */
    public static void compressPic(Context context, String path, long maxSize) {
        File file = new File(path);
        if (!file.isFile() || file.length() <= maxSize) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality falls in steps of 10 from 90 down to 10, at most nine encodes. For example, with
        // maxSize 300000, if 90 gives 500000 bytes and 80 gives 280000, the loop stops at 80. If
        // quality 10 is still too large, that result is written anyway.
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > maxSize && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bytes.writeTo(out);
            out.flush();
        } catch (IOException e) {
            Logger.e("压缩图片失败:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 按图片文件记录的方向旋转后显示
     */
    public static void showBitmap(ImageView imageView, Bitmap bitmap, String path) {
        imageView.setImageBitmap(rotateBitmapByDegree(bitmap, readPictureDegree(path)));
    }

    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
