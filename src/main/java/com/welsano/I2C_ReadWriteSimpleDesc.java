/*
 * Carries one simple I2C read or write request and converts it to and from 36 bytes: channel,
 * slave address, clock code and count as single bytes, then a 32-byte data block.
 */
package com.welsano;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class I2C_ReadWriteSimpleDesc
{
	public byte Channel;
	public byte SlaveAddr;
	public byte IIC_clk; /*< I2C_CLK_SPEED 가 될수 있다. */
	public byte RWCount;
	
	private static final int READ_WRITE_BLOCK_SIZE = 32;/*< Block 형태로 정의한다. */
	public byte[]	RWData = new byte[READ_WRITE_BLOCK_SIZE];
	
	public byte[] serializeData()
	{
		ByteBuffer buf = ByteBuffer.allocate(36);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.clear();
		buf.put(Channel);
		buf.put(SlaveAddr);
		buf.put(IIC_clk);
		buf.put(RWCount);
		
		buf.put(RWData, 0,  RWData.length);
		
		return buf.array();
	}
	
	public void DeserializeData(ByteBuffer array, int pos)
	{
		// clear resets the limit, so reads start at pos counted from the buffer start.
		array.clear();
		array.position(pos);
		
		Channel 	= array.get();
		SlaveAddr 	= array.get();
		IIC_clk 	= array.get();
		RWCount 	= array.get();
		
		array.get(RWData, 0, RWData.length);
	}
}
