package com.dratetia.blesdk.cmd;

public class CmdWritePasswd implements ICmdRequest {

    private byte[] passwd;
    /**
     * Instantiates a new Cmd write passwd.
     *
     * @param pwd the pwd
     */
    public CmdWritePasswd(byte[] pwd){
        this.passwd = pwd;
    }



    /**
     * Unlike the ICC and ESAM frames, no length byte comes before the password bytes.
     */
    @Override
    public byte[] GetBytes() {
        byte[] data = new byte[1+this.passwd.length];

        data[0] = (byte)0xd7;

        System.arraycopy(this.passwd,0,data,1,this.passwd.length);

        return data;
    }
}
