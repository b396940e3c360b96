/*
 * Builds the fixed two-byte request D3 61 as a new array on each call.
 */
package com.dratetia.blesdk.cmd;

public class CmdObuMacRequest implements ICmdRequest {
	
	
	public CmdObuMacRequest()
	{}

	@Override
	public byte[] GetBytes() {
		//cmd数据
	    byte[] cmdTmp = new byte[2];
	    //cmd类型
	    cmdTmp[0] = (byte)0xd3;
	    cmdTmp[1] = (byte)0x61;

	    return cmdTmp;
	}


}
