package com.dratetia.blesdk.cmd;

public class CmdNoSleep implements ICmdRequest {


    private int time;

    /**
     * Instantiates a new Cmd no sleep.
     *
     * @param time the time
     */
    public CmdNoSleep(int time)
    {
        this.time = time;
    }

    /**
     * time is sent as one byte, so values above 255 keep only their low 8 bits.
     */
    @Override
    public byte[] GetBytes(){
        //cmd数据
        byte[] cmdTmp = new byte[2];
        //cmd类型
        cmdTmp[0] = (byte)0xd0;
        cmdTmp[1] = (byte) this.time;
        return cmdTmp;
    }
}
