package com.dratetia.bleapi;

/**
 * 错误码的定义
 */

public class ErrorCodeConstant {
    /**
     * 当前状态错误，可能是连接中或连接状态
     */
    public static final int BLEAPI_ERROR_CODE_ERRSTATE = -1;
    /**
     * 超时
     */
    public static final int BLEAPI_ERROR_CODE_TIMEOUT = -2;
    /**
     * 系统错误
     */
    public static final int BLEAPI_ERROR_CODE_SYSTEM_ERROR = -3;
}
