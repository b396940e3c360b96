/*
 * Static helper that shows a short toast from any context.
 */
package com.pelrimex.sdk.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具
 */
public class ToastUtil {

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private ToastUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void showToast(Context context, String msg) {
        // Uses the application context, so the toast does not depend on the lifetime of the
        // context passed in.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
