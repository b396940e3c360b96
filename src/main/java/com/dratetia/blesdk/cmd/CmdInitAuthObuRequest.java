package com.dratetia.blesdk.cmd;

public class CmdInitAuthObuRequest implements ICmdRequest {

    private byte[] random;
    private byte[] mac;
    /**
     * Instantiates a new Cmd init auth obu request.
     *
     * @param random the random
     * @param mac    the mac
     */
    public CmdInitAuthObuRequest(byte[] random,byte[] mac)
    {
        this.random = random;
        this.mac = mac;
    }

    /**
     * Layout is 0xd8, random length, random, mac length, mac. For example, an 8-byte random and a
     * 4-byte mac give 15 bytes. Each length byte keeps only its low 8 bits.
     */
    @Override
    public byte[] GetBytes() {

        byte[] data = new byte[random.length+mac.length+3];

        data[0] = (byte)0xd8;

        data[1] = (byte)random.length;
        System.arraycopy(random,0,data,2,random.length);

        data[2+random.length] = (byte)mac.length;
        System.arraycopy(mac,0,data,2+random.length+1,mac.length);

        return data;
    }
}
