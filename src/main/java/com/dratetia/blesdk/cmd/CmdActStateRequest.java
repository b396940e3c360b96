/*
 * Builds the fixed three-byte request D2 00 00, which differs from CmdCurrentActState only in its
 * second byte.
 */
package com.dratetia.blesdk.cmd;

public class CmdActStateRequest implements ICmdRequest {

    public CmdActStateRequest() {

    }

    @Override
    public byte[] GetBytes() {
        //cmd数据
        byte[] cmdTmp = new byte[3];
        //cmd类型
        cmdTmp[0] = (byte) 0xd2;
        cmdTmp[1] = (byte) 0x00;
        cmdTmp[2] = (byte) 0x00;

        return cmdTmp;
    }
}
