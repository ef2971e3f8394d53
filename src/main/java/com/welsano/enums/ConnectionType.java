/*
 * Connection kinds, each with a fixed integer code 0 to 3.
 */
package com.welsano.enums;

public enum ConnectionType {
	INTERNAL(0),
	USB(1),
	BLUETOOTH(2),
	WIFI(3)
	;
	ConnectionType(int value) {
		this.Value = value;
	}
	public final int Value; 
}
