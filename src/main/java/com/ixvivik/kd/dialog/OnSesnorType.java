/*
 * Describes one sensor channel and renders its type, nickname and channel code as a flat JSON
 * object string.
 */
package com.ixvivik.kd.dialog;

public class OnSesnorType 
{
	public OnSesnorType(String unit_id,String sensorNicNm,String unit_text,int channelnumber)
	{
		this.unit_id = unit_id;
		// The type is looked up from unit_id once, at construction, so a later change to unit_id
		// does not update it.
		sensorType = ScienceOnRestAPI.getsensortypebyunitid(unit_id);//unit_id값으로 센서 타입 가져오기
		this.sensorNicNm = sensorNicNm; 
		this.unit_text = unit_text;
		this.channelnumber= channelnumber;
		// The code is "0" followed by the number: channel 3 gives "03", and channel 12 gives
		// "012".
		channelCode = "0"+this.channelnumber;
	}
	public String unit_id;
	public String sensorType;//1. sensorType 2. sensorNicNm 3.channelCode
	public String sensorNicNm;
	public String unit_text;
	public int channelnumber;
	public String channelCode;
	
	
	
	/**
	 * Only three keys are emitted, and unit_id, unit_text and channelnumber are left out; null
	 * values appear as "null" in quotes.
	 */
	public String getjson()
	{	String string_begin = "{"; 
	
	/* Sensor Type */
	String string_sensorType = "\"sensorType\":\""+sensorType+"\",";
	
	/* Sensor Nic Nm*/
	String string_sensorNicNm = "\"sensorNicNm\":\""+sensorNicNm+"\",";
	
	/* Channel Code */
	String string_channelCode = "\"channelCode\":\""+channelCode+"\"";
	
	
	String string_end = "}";
	return string_begin +  string_sensorType + string_sensorNicNm + string_channelCode + string_end; 
	
	}
	
}
