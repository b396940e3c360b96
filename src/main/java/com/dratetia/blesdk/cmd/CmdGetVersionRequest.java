package com.dratetia.blesdk.cmd;

public class CmdGetVersionRequest implements ICmdRequest {
    /**
     * Instantiates a new Cmd get version request.
     */
    public CmdGetVersionRequest()
    {
    }


    /**
     * Two-byte frame, unlike the three-byte 0xd2 requests that end with a zero byte.
     */
    @Override
    public byte[] GetBytes() {

        byte[] res = new byte[2];
        res[0] = (byte)0xd2;
        res[1] = 4;

        return res;
    }

}
