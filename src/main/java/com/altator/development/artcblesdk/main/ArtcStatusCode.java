/*
 * Defines the SDK's integer status codes and maps them to Chinese message text. Codes 0x00 to 0x14
 * run consecutively with 0 for success, plus a general failure code of 400. getStatusMessage turns
 * any of them into a message with one switch and returns null for anything else.
 */
package com.altator.development.artcblesdk.main;

public class ArtcStatusCode {
    public static final int STATUS_SUCCESS = 0x00;
    /** 扫描错误 **/
    public static final int SCAN_FAILED_ALREADY_STARTED = 0x01;
    /**
     * Together with SCAN_FAILED_ALREADY_STARTED, codes 0x01 to 0x05 equal Android's ScanCallback
     * SCAN_FAILED constants of the same names; 0x06 and 0x07 have no same-named Android constant.
     */
    public static final int SCAN_FAILED_APPLICATION_REGISTRATION_FAILED = 0x02;
    public static final int SCAN_FAILED_INTERNAL_ERROR = 0x03;
    public static final int SCAN_FAILED_FEATURE_UNSUPPORTED = 0x04;
    public static final int SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES = 0x05;
    public static final int SCAN_FAILED_BLE_NOT_INIT = 0x06;
    public static final int SCAN_FAILED_NOT_FIND_DEVICE = 0x07;

    /**
     * 0x08 to 0x0b cover Bluetooth being unavailable or off and connection failures: a timeout, a
     * target that is not an Artc device, and failed or empty service discovery.
     */
    public static final int BLE_UNAVAIABLE = 0x08;
    public static final int CONNECT_TIMEOUT = 0x09;
    public static final int CONNECT_TARGET_WRONG = 0x0a;
    public static final int CONNECT_NOT_DISCOVER_SERVICE = 0x0b;

    /**
     * 0x0c to 0x0f report bad frame data: wrong format, length over the limit, a lost frame and a
     * failed BCC check.
     */
    public static final int ERROR_DATA_FORMAT_WRONG = 0x0c;
    public static final int ERROR_DATA_OUT_OF_MAX_LENGTH = 0x0d;

    public static final int ERROR_LOST_DATA_PACKET = 0x0e;
    public static final int ERROR_BCC_WRONG = 0x0f;

    public static final int ERROR_2902_REQUEST_FAILED = 0x10;

    /** 目标设备不存在 **/
    public static final int NO_TARGET_DEVICE = 0x11;

    /** 发送指令时错误 **/
    public static final int PARAMERTER_WRONG = 0x12;  //参数错误
    public static final int INSTRUCTIONS_EXECUTION_FAILED = 0x13;  //指令执行失败

    /* 错误码 */
    public static final int AUTH_FAILED = 0x14;// 验证失败

    /* 错误码 */
    public static final int Failed = 400; // 通用失败

    /**
     * Every constant in this class has a case. Any other int, such as 0x15 or a negative value,
     * matches none and yields null, so callers must check for null before showing the text.
     */
    public static String getStatusMessage(int status) {
        String message = null;
        switch (status) {
            case STATUS_SUCCESS:
                message = "成功";
                break;
            case Failed:
                message = "失败";
                break;
            case SCAN_FAILED_ALREADY_STARTED:
                message = "已启动扫描失败";
                break;
            case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                message = "应用程序注册失败";
                break;
            case SCAN_FAILED_INTERNAL_ERROR:
                message = "内部错误";
                break;
            case SCAN_FAILED_FEATURE_UNSUPPORTED:
                message = "功能不支持";
                break;
            case SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                message = "资源溢出";
                break;
            case SCAN_FAILED_BLE_NOT_INIT:
                message = "未初始化蓝牙模块";
                break;
            case SCAN_FAILED_NOT_FIND_DEVICE:
                message = "没有发现蓝牙外设";
                break;

            case BLE_UNAVAIABLE:
                message = "蓝牙不可用或者蓝牙未开启";
                break;
            case CONNECT_TIMEOUT:
                message = "连接超时";
                break;
            case CONNECT_TARGET_WRONG:
                message = "目标设备不是Artc设备";
                break;
            case CONNECT_NOT_DISCOVER_SERVICE:
                message = "发现服务失败或者没有发现服务";
                break;
            case ERROR_DATA_FORMAT_WRONG:
                message = "数据格式异常";
                break;
            case ERROR_DATA_OUT_OF_MAX_LENGTH:
                message = "数据长度超出限定长度";
                break;
            case ERROR_LOST_DATA_PACKET:
                message = "丢失数据帧";
                break;
            case ERROR_BCC_WRONG:
                message = "BCC校验失败";
                break;
            case ERROR_2902_REQUEST_FAILED:
                message = "蓝牙2902初始化失败";
                break;
            case NO_TARGET_DEVICE:
                message = "目标设备不存在";
                break;
            case PARAMERTER_WRONG:
                message = "参数错误";
                break;
            case INSTRUCTIONS_EXECUTION_FAILED:
                message = "指令执行失败";
                break;
            case AUTH_FAILED:
                message = "验证失败";
                break;
        }
        return message;
    }
}
