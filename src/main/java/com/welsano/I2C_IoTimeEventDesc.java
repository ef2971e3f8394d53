/*
 * Holds the settings for a timed I2C read/write event across four channels and converts them to
 * and from a fixed 964-byte block. serializeData writes every field in declaration order,
 * little-endian, and DeserializeData reads them back in that same order from a given offset. The
 * two methods must change together whenever a field is added, removed or resized. Per-channel
 * arrays have 4 entries, and arrays sized 4 times 8 hold 32 entries. The interrupt mode travels as
 * a 4-byte int, and DeserializeData reads each clock speed and protocol type back from a single
 * byte.
 */
package com.welsano;

import android.util.Log;

import com.renritro.common.ArrayUtil;
import com.welsano.enums.HBL_INTRRUPT_MODE;
import com.welsano.enums.I2C_CLK_SPEED;
import com.welsano.enums.I2C_PROTOCOL_TYPE;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class I2C_IoTimeEventDesc
{
	public static final int HBL_MAX_IIC_CHNUM = 4;
    public static final int HBL_MAX_MULTI_WORDADDR = 8;
		
	public HBL_INTRRUPT_MODE INT_mode;

	/* I2C Conditoin */
	public I2C_CLK_SPEED	IIC_clk[] = new I2C_CLK_SPEED[HBL_MAX_IIC_CHNUM];
	public int		TimeInterval_US;
	public int		ReadWriteCount;
	public int		AppEvnet;
	public int		AppEventCount;
	
	public byte[]	ChannelEnable = new byte[HBL_MAX_IIC_CHNUM];
	public I2C_PROTOCOL_TYPE[] IIC_Ptype = new I2C_PROTOCOL_TYPE[HBL_MAX_IIC_CHNUM];
	public int[]	IIC_Bnum =  new int[HBL_MAX_IIC_CHNUM];				
	public int[]	SlaveAddr =  new int[HBL_MAX_IIC_CHNUM];
	public byte[]	MultiCount =  new byte[HBL_MAX_IIC_CHNUM];
	public byte[]	WordAddr =  new byte[HBL_MAX_IIC_CHNUM * HBL_MAX_MULTI_WORDADDR];
	public int[]	DataBitMask =  new int[HBL_MAX_IIC_CHNUM * HBL_MAX_MULTI_WORDADDR];
	
	public int[]		Setup_Write_Ptype = new int[HBL_MAX_IIC_CHNUM * HBL_MAX_MULTI_WORDADDR];
	public byte[]			Setup_Write_Bnum =  new byte[HBL_MAX_IIC_CHNUM * HBL_MAX_MULTI_WORDADDR];
	public byte[]			Setup_Write_WordAddr =  new byte[HBL_MAX_IIC_CHNUM * HBL_MAX_MULTI_WORDADDR];
	public int[]			Setup_Write_Data =  new int[HBL_MAX_IIC_CHNUM * HBL_MAX_MULTI_WORDADDR];
	public int[]			Setup_Write_Delay =  new int[HBL_MAX_IIC_CHNUM * HBL_MAX_MULTI_WORDADDR]; 
	
	public int[]		Data_MaxSize =  new int[HBL_MAX_IIC_CHNUM]; 
	public int[]		Data =  new int[HBL_MAX_IIC_CHNUM]; 
	public int[]		DataTime =  new int[HBL_MAX_IIC_CHNUM]; 
	public int[]		Data_Index =  new int[HBL_MAX_IIC_CHNUM]; 

	public int[]		Read_Write_Data =  new int[HBL_MAX_IIC_CHNUM * HBL_MAX_MULTI_WORDADDR]; 

	public int[]		SamplingTime_US =  new int[HBL_MAX_IIC_CHNUM];
	public int		EventOption;
	public int		Reserved1;
	public int		Reserved2;
	public int		Reserved3;
	public int[]	Reserved4 =  new int[16];
	
	/**
	 * Defaults: one-shot interrupt mode, and every channel set to the minimum clock speed and the
	 * read-address-data protocol; all numeric and byte arrays stay zero.
	 */
	public I2C_IoTimeEventDesc()
	{
		INT_mode = HBL_INTRRUPT_MODE.HBL_ONESHOT;
		ArrayUtil.fill(IIC_clk, I2C_CLK_SPEED.IIC_CLK_MINKHZ); 
		ArrayUtil.fill(IIC_Ptype, I2C_PROTOCOL_TYPE.READ_ADDRESS_DATA); 
	}
	
	public byte[] serializeData() 
	{
		// 964 bytes holds the whole layout when each clock and protocol code takes one byte:
		// 4+4+16+4+4, then the int and byte arrays (for example the 32 DataBitMask ints take 128
		// bytes) and 80 bytes of reserved ints. A size change in any field needs this constant and
		// LENGTH in DeserializeData updated together.
		ByteBuffer buf = ByteBuffer.allocate(964);
		// Little-endian order here fixes the byte layout of every int written below.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.clear();
		
		buf.putInt(INT_mode.mValue);
		
		// The clock codes go in as a byte block, matching the one-byte reads in DeserializeData.
		byte[] arrayClk = I2C_CLK_SPEED.toArray(IIC_clk);
		buf.put(arrayClk, 0,  arrayClk.length);
		buf.putInt(TimeInterval_US);
		buf.putInt(ReadWriteCount);
		buf.putInt(AppEvnet);
		buf.putInt(AppEventCount);
		
		buf.put(ChannelEnable, 0,  ChannelEnable.length);
		
		byte[] array0 = I2C_PROTOCOL_TYPE.toArray(IIC_Ptype);
		buf.put(array0, 0,  array0.length);
		
		
		for(int i = 0; i < IIC_Bnum.length; ++i)
			buf.putInt(IIC_Bnum[i]);
		
		for(int i = 0; i < SlaveAddr.length; ++i)
			buf.putInt(SlaveAddr[i]);
		
		buf.put(MultiCount, 0,  MultiCount.length);
		buf.put(WordAddr, 0,  WordAddr.length);
		
		for(int i = 0; i < DataBitMask.length; ++i)
			buf.putInt(DataBitMask[i]);
		
		for(int i = 0; i < Setup_Write_Ptype.length; ++i)
			buf.putInt(Setup_Write_Ptype[i]);
		
		buf.put(Setup_Write_Bnum, 0,  Setup_Write_Bnum.length);
		buf.put(Setup_Write_WordAddr, 0,  Setup_Write_WordAddr.length);
		
		for(int i = 0; i < Setup_Write_Data.length; ++i)
			buf.putInt(Setup_Write_Data[i]);
		
		for(int i = 0; i < Setup_Write_Delay.length; ++i)
			buf.putInt(Setup_Write_Delay[i]);
		
		for(int i = 0; i < Data_MaxSize.length; ++i)
			buf.putInt(Data_MaxSize[i]);
		
		for(int i = 0; i < Data.length; ++i)
			buf.putInt(Data[i]);
		
		for(int i = 0; i < DataTime.length; ++i)
			buf.putInt(DataTime[i]);

		for(int i = 0; i < Data_Index.length; ++i)
			buf.putInt(Data_Index[i]);
		
		for(int i = 0; i < Read_Write_Data.length; ++i)
			buf.putInt(Read_Write_Data[i]);
		
		for(int i = 0; i < SamplingTime_US.length; ++i)
			buf.putInt(SamplingTime_US[i]);
		
		buf.putInt(EventOption);
		buf.putInt(Reserved1);
		buf.putInt(Reserved2);
		buf.putInt(Reserved3);
		
		for(int i = 0; i < Reserved4.length; ++i)
			buf.putInt(Reserved4[i]);
		
		// Returns the whole backing array, so the result is always 964 bytes; any tail left
		// unwritten stays zero.
		return buf.array();
	}
	
	public void DeserializeData(ByteBuffer array, int pos) 
	{
		// The check uses the backing array's total length, so the buffer must be array-backed, and
		// pos plus 964 must also fit or a read will throw BufferUnderflowException.
		final int LENGTH = 964;
		if(array.array().length < LENGTH)
		{
			Log.e(getClass().getSimpleName(), "message size 가 " + LENGTH + " 미만인 경우가 생겼다.");
			// On a short buffer it only logs and returns, leaving every field at its previous
			// value.
			return;
		}
		
		// clear resets the limit to capacity, so pos is measured from the buffer start. Byte order
		// is not set here, so the caller's buffer must already be little-endian to match
		// serializeData.
		array.clear();
		array.position(pos);
		
		INT_mode = HBL_INTRRUPT_MODE.valueOf(array.getInt());
		
		for(int i =0; i < IIC_clk.length; ++i)
		{
			byte index = array.get();
			IIC_clk[i] = I2C_CLK_SPEED.valueOf(index);	
		}

		TimeInterval_US = array.getInt();
		ReadWriteCount = array.getInt();
		AppEvnet = array.getInt();	
		AppEventCount = array.getInt();
		
		// Bulk gets copy into the existing arrays, so each array's length decides how many bytes
		// are consumed.
		array.get(ChannelEnable, 0,  ChannelEnable.length);
		
		for(int i =0; i < IIC_Ptype.length; ++i)
		{
			byte index = array.get();
			IIC_Ptype[i] = I2C_PROTOCOL_TYPE.valueOf(index);
		}
		
		for(int i =0; i < IIC_Bnum.length; ++i)
			IIC_Bnum[i] = array.getInt();
		
		for(int i =0; i < SlaveAddr.length; ++i)
			SlaveAddr[i] = array.getInt();
		
		array.get(MultiCount, 0,  MultiCount.length);
		array.get(WordAddr, 0,  WordAddr.length);
		
		for(int i =0; i < DataBitMask.length; ++i)
			DataBitMask[i] = array.getInt();
		
		for(int i =0; i < Setup_Write_Ptype.length; ++i)
			Setup_Write_Ptype[i] = array.getInt();
		
		array.get(Setup_Write_Bnum, 0,  Setup_Write_Bnum.length);  
		array.get(Setup_Write_WordAddr, 0,  Setup_Write_WordAddr.length);  
		
		for(int i =0; i < Setup_Write_Data.length; ++i)
			Setup_Write_Data[i] = array.getInt(); 
		
		for(int i =0; i < Setup_Write_Delay.length; ++i)
			Setup_Write_Delay[i] = array.getInt(); 
		
		for(int i =0; i < Data_MaxSize.length; ++i)
			Data_MaxSize[i] = array.getInt(); 
		
		for(int i =0; i < Data.length; ++i)
			Data[i] = array.getInt(); 	
		
		for(int i =0; i < DataTime.length; ++i)
			DataTime[i] = array.getInt(); 	
		
		for(int i =0; i < Data_Index.length; ++i)
			Data_Index[i] = array.getInt(); 	
	
		for(int i =0; i < Read_Write_Data.length; ++i)
			Read_Write_Data[i] = array.getInt(); 	

		for(int i =0; i < SamplingTime_US.length; ++i)
			SamplingTime_US[i] = array.getInt();
		
		EventOption = array.getInt();
		Reserved1 = array.getInt();
		Reserved2 = array.getInt();
		Reserved3 = array.getInt();
		
		for(int i =0; i < Reserved4.length; ++i)
			Reserved4[i] = array.getInt();
	}
}
