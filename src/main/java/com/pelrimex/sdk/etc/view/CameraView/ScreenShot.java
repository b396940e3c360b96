/*
 * Writes a bitmap as a full-quality JPEG into a subdirectory of VideoUtil's root directory,
 * creating the directory when needed, and reports the file's absolute path so callers can store or
 * upload it.
 */
package com.pelrimex.sdk.etc.view.CameraView;

import android.content.Context;
import android.graphics.Bitmap;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.etc.view.video.VideoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存截图（视频封面）
 */
public class ScreenShot {

    /**
     * 保存为 应用文件目录/dir/name+suffix.jpg，例如 saveImage(ctx, bmp, sn, sn, "_04") 与
     * VideoUtil.getPath(ctx, sn, sn, "04", "jpg") 相同。图片为空或保存失败时返回null。
     */
    public static String saveImage(Context context, Bitmap bitmap, String dir, String name, String suffix) {
        if (bitmap == null) {
            return null;
        }
        // No separator is inserted between name and suffix, so the suffix must carry its own. For
        // example, dir "A1", name "A1" and suffix "_04" give root/A1/A1_04.jpg.
        File file = new File(new File(VideoUtil.getRootDir(context), dir), name + suffix + ".jpg");
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // The path is returned before finally closes the stream. A failure while closing is
            // only printed, so the path is still returned.
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.e("保存图片失败:" + e.getMessage());
            return null;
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
}
