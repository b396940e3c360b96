/*
 * Builds the single-byte request A0, the same byte OBUFrame emits for type A0.
 */
package com.dratetia.blesdk.cmd;

public class CmdInitRequest implements ICmdRequest {
	
	public CmdInitRequest()
	{
	}

	@Override
	public byte[] GetBytes() {

		byte[] res = new byte[1];
		res[0] = (byte)0xa0;

		return res;
	}

}
