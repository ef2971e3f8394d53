/*
 * Holds one collected sensor reading as seven strings and renders it as a flat JSON object string,
 * with the field names as keys in declaration order.
 */
package com.ixvivik.kd.dialog;

public class OnCollectItem 
{
	public String sensorType;
	public String sensorNicNm;
	public String channelCode;
	public String sensorData;
	public String collectDate;
	public String collectUnit;
	public String dataType;
	/**
	 * Each value is inserted between quotes unchanged, so a null field appears as the text "null"
	 * in quotes.
	 */
	public String getjson()
	{
		
		String string_sensorType = "\"sensorType\":\""+sensorType+"\",";
		String string_sensorNicNm = "\"sensorNicNm\":\""+sensorNicNm+"\",";
		String string_channelCode = "\"channelCode\":\""+channelCode+"\",";
		String string_sensorData = "\"sensorData\":\""+sensorData+"\",";
		String string_collectDate = "\"collectDate\":\""+collectDate+"\",";
		String string_collectUnit = "\"collectUnit\":\""+collectUnit+"\",";
		String string_dataType = "\"dataType\":\""+dataType+"\"";
		
		String string_begin = "{";
		String string_end = "}";
		
		return string_begin + string_sensorType +
				string_sensorNicNm + string_channelCode + 
				string_sensorData + 
				string_collectDate + string_collectUnit +
				string_dataType 
				+string_end;
	}
	
}
