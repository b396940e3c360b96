package com.dratetia.blesdk.cmd;

public class CmdUpNewPipe implements ICmdRequest {

    private int state;

    /**
     * Instantiates a new Cmd up new pipe.
     *
     * @param state the state
     */
    public CmdUpNewPipe(int state){
        this.state = state;
    }

    /**
     * state is sent as one byte after 0xd9, so only its low 8 bits count. For example, 256 is sent
     * as 0.
     */
    @Override
    public byte[] GetBytes() {


        byte[] cmdTmp = new byte[2];
        //cmd类型
        cmdTmp[0] = (byte)0xd9;
        cmdTmp[1] = (byte) state;

        return cmdTmp;

    }
}
