package com.dratetia.blesdk.cmd;

public class CmdLightActRequest implements ICmdRequest {

    private int type;   //0：前灯 1：后灯
    private int num;
    /**
     * Instantiates a new Cmd light act request.
     *
     * @param type the type
     * @param num  the num
     */
    public CmdLightActRequest(int type,int num)
    {
        this.type = type;
        this.num = num;
    }


    /**
     * Any type other than 0 is sent as 1 (back light). num is cast to a byte, so only its low 8
     * bits are sent.
     */
    @Override
    public byte[] GetBytes() {
        byte[] cmdTmp=new byte[3];

        cmdTmp[0] = (byte) 0xd4;

        if(this.type==0)
            cmdTmp[1] = (byte) 0x00;
        else
            cmdTmp[1] = (byte) 0x01;

        cmdTmp[2] = (byte) num;

        return cmdTmp;
    }

}
