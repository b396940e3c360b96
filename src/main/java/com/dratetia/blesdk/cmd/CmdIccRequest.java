package com.dratetia.blesdk.cmd;

public class CmdIccRequest implements ICmdRequest {

    private byte[] cmd;

    /**
     * Instantiates a new Cmd icc request.
     *
     * @param cmd the cmd
     */
    public CmdIccRequest(byte[] cmd)
    {
        this.cmd = cmd;
    }


    /**
     * Same layout as CmdEsamRequest but led by 0xa3: type, 1, one-byte length, payload. A null cmd
     * throws NullPointerException.
     */
    @Override
    public byte[] GetBytes() {

        byte[] res = new byte[cmd.length+3];
        res[0] = (byte)0xa3;
        res[1] = 1;
        res[2] = (byte)cmd.length;
        System.arraycopy(this.cmd, 0, res, 3, this.cmd.length);

        return res;
    }
}
