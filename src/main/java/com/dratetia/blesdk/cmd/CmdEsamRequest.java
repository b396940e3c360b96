/*
 * Wraps a raw command as A4 01, one length byte and the command bytes. Only the low eight bits of
 * the command length are stored.
 */
package com.dratetia.blesdk.cmd;

public class CmdEsamRequest implements ICmdRequest {

    private byte[] cmd;

    public CmdEsamRequest(byte[] cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public byte[] GetBytes() {

        byte[] res = new byte[cmd.length+3];
        res[0] = (byte)0xa4;
        res[1] = 1;
        res[2] = (byte)cmd.length;
        System.arraycopy(this.cmd,0,res,3,this.cmd.length);

        return res;
    }
}
