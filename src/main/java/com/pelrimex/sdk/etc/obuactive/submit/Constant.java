/*
 * Shared codes: an upload status (none, success, failure) and the two-digit file-type codes sent
 * as file_type for the in-car photo, rear photo, rear video and its thumbnail.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

public class Constant {
    public static final int NO_UPLOAD = 0;
    public static final int UPLOAD_SUCCESS = 1;
    public static final int UPLOAD_FAIL = 2;

    /**
     * 车内车辆照片
     */
    public static final String PATH_IN_CAR_PICTURE = "01";
    /**
     * 车后车辆照片
     */
    public static final String PATH_OUT_CAR_PICTURE = "02";
    /**
     * 车后视频
     */
    public static final String PATH_OUT_CAR_VIDEO = "03";
    /**
     * 车后视频缩略图
     */
    public static final String PATH_OUT_CAR_VIDEO_PICTURE = "04";
}
