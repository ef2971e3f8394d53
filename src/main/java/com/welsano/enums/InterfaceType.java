/*
 * Pairs each interface kind with a display Name and an array of prifix strings. INTERNAL, TCP and
 * NONE have empty prifix arrays. FREELINKER and SMARTLINKER each carry two entries, and every
 * other constant carries one.
 */
package com.welsano.enums;

public enum InterfaceType{
	FREELINKER("FreeLinker", new String[]{"ScienceCube", "FLinker"}),
	FREELINKER2("FreeLinker2", new String[]{"Freelinker2"}),
	MAX_CUBE_TAB_PLUS("Max_cube_Tab+", new String[]{"Max cube tab+"}),
	SMARTLINKER("SmartLinker", new String[]{"SLinker", "Sharp"}),
	SMARTSENSORBOX("SmartSensorBox", new String[]{"SensorBox"}),
	SMARTCART("SmartCart", new String[]{"SmartCart"}),
	WIRELESSSENSOR("WirelessSensor", new String[]{"SC:"}),
	KD_WEATHER("KDWeather", new String[]{"KDWeather"}),
	INTERNAL("InnerLinker", new String[]{}),
	TCP("TCPLinker", new String[]{}),
	NONE("none", new String[]{});
	
	public final String[] prifix;
	public final String Name;
	
	InterfaceType(String name, String[] prifix){
		this.Name = name;
		this.prifix = prifix;
	}
}
