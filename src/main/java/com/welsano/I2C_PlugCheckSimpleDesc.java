/*
 * Packs a cable-plug check result into 136 little-endian bytes: the 4-byte address count, then 4
 * per-cable flags and 128 slave-address bytes.
 */
package com.welsano;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class I2C_PlugCheckSimpleDesc
{
	public int Max_addr_count;
	public byte[]	IsCable = new byte[4];
	public byte[]	SlaveAddr = new byte[128];
	
	public byte[] serializeData()
	{
		ByteBuffer buf = ByteBuffer.allocate(136);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		
		buf.putInt(Max_addr_count);
		buf.put(IsCable, 0,  IsCable.length);
		buf.put(SlaveAddr, 0,  SlaveAddr.length);
		
		return buf.array();
	}
}
