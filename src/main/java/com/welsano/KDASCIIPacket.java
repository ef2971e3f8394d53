/*
 * Builds an ASCII command packet of the form {CMD=<code>,key=value,...,CHS=<sum>} from a command
 * and up to two key/value parameters. ToString assembles the text once and caches it, and
 * getBuffer caches its bytes, so a packet's content is fixed after construction. The COMMAND enum
 * holds the numeric codes and maps received codes back to constants.
 */
package com.welsano;

import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Android ASCII Packet 생성 class
 *
 */
public class KDASCIIPacket {

	public static final String PREFIX_CRC = "CHS";
	public static final String PREFIX_CMD = "CMD";

	public static final String MSG_PARAM_INT = "INT";
	public static final String MSG_PREFIX_STR_BASE64 = "B64";
	public static final String MSG_PARAM_STRING = "STR"; //따옴표 등 생략한 일반문자열
	public static final String MSG_PARAM_STR_BYTE_ARRAY = "HBA";//"{A,F3,77} 처럼 이진 블락정보일때
	public static final String MSG_PARAM_FLOAT = "FLOAT";
	private static final String START = "{";
	private static final String END = "}";
	private static final char DELIMITOR_PROPERTY = ',';
	private static final char DELIMITOR_KEY_VALUE = '=';
	
	private static final String TAG = "Packet";
	
	private COMMAND Cmd;
	
	private ArrayList<Pair<String, String>> mParam;
	private int mChecksum;
	private String mMsg;
	private byte[] mRawBuffer;

	/**
	 * With no parameters, the packet carries only the command and the checksum.
	 */
	public KDASCIIPacket(COMMAND cmd){
		Cmd = cmd;
		mParam = null;
		mRawBuffer = null;
		
	}
	
	public KDASCIIPacket(COMMAND cmd, String strPrefix, String strValue){
		Cmd = cmd;
		mParam = new ArrayList<Pair<String, String>>();
		mParam.add(new Pair<String,String>(strPrefix, strValue));
		mRawBuffer = null;
		
	}
	public KDASCIIPacket(COMMAND cmd, Pair<String,String> param){
		Cmd = cmd;
		mParam = new ArrayList<Pair<String, String>>();
		mParam.add(param);
		mRawBuffer = null;
	
	}
	public KDASCIIPacket(COMMAND cmd, Pair<String,String> param, Pair<String,String> param2 ){
		Cmd = cmd;
		mParam = new ArrayList<Pair<String, String>>();
		mParam.add(param);
		mParam.add(param2);		
		mRawBuffer = null;
	}
	
	
	/**
	 * Encodes with the platform default charset through String.getBytes().
	 */
	public byte[] getBuffer(){
		if(null == mRawBuffer)
			mRawBuffer = ToString().getBytes();
		return mRawBuffer;	
	}
		
	public String ToString(){
		if(null == mMsg )
		{
			String strCheckSum;
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(START)
					.append(PREFIX_CMD)
					.append(DELIMITOR_KEY_VALUE)
					.append("" + Cmd.Value);
			
			if(null != mParam)
			{
				for(Pair<String, String> pair : mParam)
				{
					strBuilder.append(DELIMITOR_PROPERTY)
					.append(pair.first)
					.append(DELIMITOR_KEY_VALUE)
					.append(pair.second);
				}
			}
			
			// The checksum covers everything up to the last parameter, but not the CHS field or
			// the closing brace. For CMD_ACK with no parameters, the bytes of "{CMD=10" add up to
			// 123+67+77+68+61+49+48 = 493, giving {CMD=10,CHS=493}.
			strCheckSum = strBuilder.toString();
			final byte[] bytes = strCheckSum.getBytes(); 
			strCheckSum = "" + checkSum(bytes , 0, bytes.length);	
			
			
			strBuilder.append(DELIMITOR_PROPERTY)
			.append(PREFIX_CRC)
			.append(DELIMITOR_KEY_VALUE)
			.append(strCheckSum);
			
			strBuilder.append(END);
			mMsg = strBuilder.toString();	
		}
		
		return mMsg;
	}
	
	/**
	 * Adds bytes as signed values, so any byte above 0x7F lowers the sum. The loop runs from
	 * offset up to bytearrayLen, which therefore acts as an end index rather than a count.
	 */
	private static int checkSum(byte[] bytearray, int offset, int bytearrayLen) {
		int sum = 0;
		for (int i = offset; i < bytearrayLen; ++i)
			sum += bytearray[i];
		return sum;
	}
	
	public static class ParsingResult {
		public COMMAND cmd;	    	    
	    public int payloadLength;
	    public ByteBuffer buffer;
	    
	    /**
	     * Returns the result to its empty state: no command, zero length and no buffer.
	     */
	    public void clear() {
	    	cmd = null;
	    	payloadLength = 0;
	    	buffer = null;
	    }	    
	}
	static final int FRAME_HEADER_SIZE = 10;
		
	
	
	public enum COMMAND
	{
		CMD_NONE(0),	
		CMD_ACK(10),// Success ACK 신호용
		CMD_CHECKSUM_ERROR(12),// Checksum Error 문제 생성용으로사용중    
		CMD_PARAM_ERROR(13),// Parameter 잘못 받은 케이스    
		CMD_ERROR(14),
		
		CMD_SET_FIRMWARE_DOWN_START(1501),// 펌웨어 다운로드 시작
		CMD_SET_FIRMWARE_DOWN_BIN(1502),// 펌웨어 다운로드 반복
		CMD_SET_FIRMWARE_DOWN_END(1503),// 펌웨어 다운로드 마지막

		CMD_SET_I2C_WRITE_ACK(1908),
		
    	;
    	public final short Value;
    	
    	private COMMAND(int value)
    	{
    		this.Value = (short)value;
    	}

    	
    	/**
    	 * Linear search over all constants; a code that matches none yields CMD_NONE instead of an
    	 * error.
    	 */
    	public static COMMAND valueOf(short Value) {
    		COMMAND[] keys  = COMMAND.values();
				
    		for ( COMMAND key : keys )
    		{
    			if ( key.Value == Value )
    			{
    				return key;
    			}
    		}
    		
    		return CMD_NONE;
    	}
	} 
	
	

	
	
}
