/*
 * Picks a preview or picture size whose width-to-height ratio equals a given display ratio,
 * preferring the first such size that is at least 1200 pixels wide.
 */
package com.pelrimex.sdk.etc.view.CameraView;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Size;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraUtils {
    /**
     * Sorts the list in place, ascending, then scans it. Each size whose ratio exactly equals
     * displayRatio, with no tolerance, becomes the candidate, and the scan stops at the first one
     * at least 1200 wide. If none reaches 1200, the last match (the widest) is returned; with no
     * match the result is null. Example at ratio 4/3: 640x480 matches but is narrow, so the scan
     * continues; 1280x960 matches and is returned.
     */
    public static Camera.Size getProperSize(List<Camera.Size> sizeList, float displayRatio) {

        //先对传进来的size列表进行排序
        Collections.sort(sizeList, new SizeComparator());
        Camera.Size result = null;
        Iterator<Camera.Size> iterator = sizeList.iterator();
        Camera.Size size;
        float curRatio;
        do {
            do {
                if (!iterator.hasNext()) {
                    return result;
                }
                size = iterator.next();
                curRatio = (float) size.width / (float) size.height;
            } while (curRatio - displayRatio != 0.0F);

            result = size;
        } while (result.width < 1200);
        return size;

    }

    /**
     * Same scan for the Size type, but the array is not sorted, so the answer depends on the order
     * given; Arrays.asList wraps the array without copying it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Size getProperSize(Size[] sizes, float displayRatio) {

        List<Size> allSizeList = Arrays.asList(sizes);
        Size result = null;
        Iterator<Size> iterator = allSizeList.iterator();
        Size size;
        float curRatio;
        do {
            do {
                if (!iterator.hasNext()) {
                    return result;
                }
                size = iterator.next();
                curRatio = (float) size.getWidth() / (float) size.getHeight();
            } while (curRatio - displayRatio != 0.0F);

            result = size;
        } while (result.getWidth() < 1200);
        return size;
    }


    private static class SizeComparator implements Comparator<Camera.Size> {
        private SizeComparator() {
        }

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Orders by width, then height: 640x480 before 1280x720, 1280x720 before 1280x960, and
            // equal sizes give 0.
            return lhs.width >= rhs.width && (lhs.width != rhs.width || lhs.height >= rhs.height) ? (lhs.width == rhs.width && lhs.height == rhs.height ? 0 : 1) : -1;
        }
    }
}
