/*
 * Event object carrying the code and description of an expired token in public fields.
 */
package com.pelrimex.sdk.common.event;

/**
 * token过期事件
 */
public class TokenExpireEvent {

    public String code;
    public String desc;

    public TokenExpireEvent(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
