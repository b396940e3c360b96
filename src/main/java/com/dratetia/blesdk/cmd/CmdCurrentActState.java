/*
 * Builds the fixed three-byte request D2 02 00 as a new array on each call, so callers may modify
 * it.
 */
package com.dratetia.blesdk.cmd;

public class CmdCurrentActState implements ICmdRequest {

    public CmdCurrentActState() {
    }

    @Override
    public byte[] GetBytes() {
        //cmd数据
        byte[] cmdTmp = new byte[3];
        //cmd类型
        cmdTmp[0] = (byte) 0xd2;
        cmdTmp[1] = (byte) 0x02;
        cmdTmp[2] = (byte) 0x00;

        return cmdTmp;
    }


}
