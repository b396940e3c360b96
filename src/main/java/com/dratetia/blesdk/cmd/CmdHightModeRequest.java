package com.dratetia.blesdk.cmd;

public class CmdHightModeRequest implements ICmdRequest {

    /**
     * Instantiates a new Cmd hight mode request.
     */
    public CmdHightModeRequest() {

    }

    /**
     * Fixed three-byte frame, built new on each call, so a caller may change the returned array.
     */
    @Override
    public byte[] GetBytes() {
        //cmd数据
        byte[] cmdTmp = new byte[3];
        //cmd类型
        cmdTmp[0] = (byte) 0x80;
        cmdTmp[1] = (byte) 0x65;
        cmdTmp[2] = (byte) 0x01;

        return cmdTmp;
    }
}
