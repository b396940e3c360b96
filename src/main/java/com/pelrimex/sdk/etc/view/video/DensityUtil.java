/*
 * Returns the screen width and height in pixels from the context's display metrics. They are read
 * on every call and nothing is cached.
 */
package com.pelrimex.sdk.etc.view.video;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高（像素）
 */
public class DensityUtil {

    public static int getWidthInPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getHeightInPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
