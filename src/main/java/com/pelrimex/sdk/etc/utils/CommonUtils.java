/*
 * Display and string helpers. Screen size and dp conversion read the context's display metrics,
 * getVersion prefixes the version name with "V", and getFixLenthRandom builds uppercase hex
 * strings from a SecureRandom.
 */
package com.pelrimex.sdk.etc.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.pelrimex.sdk.common.utils.AppUtils;

import java.security.SecureRandom;

public class CommonUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 屏幕宽高(px)
     */
    public static int[] getWidthHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getVersion(Context context) {
        return "V" + AppUtils.getVersionName(context);
    }

    /**
     * 指定长度的随机十六进制串
     */
    public static String getFixLenthRandom(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each nextInt(16) value from 0 to 15 gives exactly one hex digit, so the result has
            // length characters from 0-9 and A-F.
            sb.append(Integer.toHexString(RANDOM.nextInt(16)).toUpperCase());
        }
        return sb.toString();
    }
}
