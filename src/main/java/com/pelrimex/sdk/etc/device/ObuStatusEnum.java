/*
 * Status values delivered to ObuCallBack.onObuStatus for tamper state and activation.
 */
package com.pelrimex.sdk.etc.device;

public enum ObuStatusEnum {
    TAMPER_DOWN, TAMPER_UP, ACTIVATED, DISASSEMBED
}
