/*
 * Decodes a decimal, hex or octal string to int; null gives 0.
 */
package com.welsano;

public class Util {
	public static int        I2C_convert_stringnumberToint(String a){
        if(a == null) return 0;
        return (int)Long.decode(a).longValue();
    }
}
