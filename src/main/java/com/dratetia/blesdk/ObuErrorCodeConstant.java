package com.dratetia.blesdk;

/**
 * 错误信息
 */
public class ObuErrorCodeConstant {
    //消息格式不合法
    public static final int OBUERROR_CODE_ERROR_MSG_TYPE = -101;
}
