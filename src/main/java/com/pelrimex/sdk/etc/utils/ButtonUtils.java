/*
 * Keeps one last click, as an id and a time, in static fields shared by all callers. A click on a
 * different id, or on the same id 1000 ms or more later, is accepted and becomes the new
 * reference. For example, id 5 at t=0 is accepted, id 5 at t=400 is rejected, and id 5 at t=1000
 * is accepted.
 */
package com.pelrimex.sdk.etc.utils;

/**
 * 防止按钮被快速连续点击
 */
public class ButtonUtils {

    private static final long DIFF = 1000;

    private static long lastClickTime = 0;
    private static int lastButtonId = -1;

    /**
     * 同一按钮在DIFF毫秒内再次点击时返回true
     */
    public static boolean isFastDoubleClick(int buttonId) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (lastButtonId == buttonId && timeD < DIFF) {
            return true;
        }
        lastClickTime = time;
        lastButtonId = buttonId;
        return false;
    }
}
