/*
 * Maps I2C clock speed names to one-byte codes from 0x00 to 0x21, running in steps that match
 * declaration order, so each code equals its ordinal. Lookup goes by code with valueOf(byte) or by
 * constant name with parse. Both log an error and return IIC_CLK_MINKHZ when nothing matches.
 * toArray does the reverse and turns enum values into their byte codes.
 */
package com.welsano.enums;

import android.util.Log;

public enum I2C_CLK_SPEED {
    /// <summary> 인터페이스 설치전 (avaliable)</summary>	
    IIC_CLK_MINKHZ((byte) 0x00),
    IIC_CLK_50KHZ((byte) 0x01),
    IIC_CLK_65KHZ((byte) 0x02),
    IIC_CLK_80KHZ((byte) 0x03),
    IIC_CLK_100KHZ((byte) 0x04),
    IIC_CLK_110KHZ((byte) 0x05),
    IIC_CLK_125KHZ((byte) 0x06),
    IIC_CLK_140KHZ((byte) 0x07),
    IIC_CLK_155KHZ((byte) 0x08),
    IIC_CLK_170KHZ((byte) 0x09),
    IIC_CLK_185KHZ((byte) 0x0A),
    IIC_CLK_200KHZ((byte) 0x0B),
    IIC_CLK_215KHZ((byte) 0x0C),
    IIC_CLK_230KHZ((byte) 0x0D),
    IIC_CLK_245KHZ((byte) 0x0E),
    IIC_CLK_260KHZ((byte) 0x0F),
    IIC_CLK_275KHZ((byte) 0x10),
    IIC_CLK_290KHZ((byte) 0x11),
    IIC_CLK_305KHZ((byte) 0x12),
    IIC_CLK_320KHZ((byte) 0x13),
    IIC_CLK_335KHZ((byte) 0x14),
    IIC_CLK_350KHZ((byte) 0x15),
    IIC_CLK_365KHZ((byte) 0x16),
    IIC_CLK_380KHZ((byte) 0x17),
    IIC_CLK_395KHZ((byte) 0x18),
    IIC_CLK_410KHZ((byte) 0x19),
    IIC_CLK_425KHZ((byte) 0x1A),
    IIC_CLK_440KHZ((byte) 0x1B),
    IIC_CLK_455KHZ((byte) 0x1C),
    IIC_CLK_470KHZ((byte) 0x1D),
    IIC_CLK_485KHZ((byte) 0x1E),
    IIC_CLK_500KHZ((byte) 0x1F),
    IIC_CLK_515KHZ((byte) 0x20),
    IIC_CLK_530KHZ((byte) 0x21);

    public final byte mValue;

    I2C_CLK_SPEED(byte value){
        mValue = value;
    }

    /**
     * Linear scan over all constants. For example, (byte)0x04 returns IIC_CLK_100KHZ, and
     * (byte)0x22 matches none, so it returns IIC_CLK_MINKHZ.
     */
    public static I2C_CLK_SPEED valueOf(byte value) {
        for (I2C_CLK_SPEED me : I2C_CLK_SPEED.values()) {
            if (value == me.mValue){
                return me;
            }
        }
        Log.e("SDK Error", "I2C_CLK_SPEED.valueOf : " + value );
        return IIC_CLK_MINKHZ;
    }
    public static I2C_CLK_SPEED parse(String value) {
        I2C_CLK_SPEED me;
        try{
            // With a String argument this calls the built-in Enum.valueOf, which needs the exact
            // constant name. "IIC_CLK_100KHZ" succeeds, while "100KHZ" or null throws and falls
            // back.
            me = I2C_CLK_SPEED.valueOf(value);
        }catch(Exception e){
            Log.e("SDK Error", "I2C_CLK_SPEED.parse : " + value );
            return IIC_CLK_MINKHZ;
        }
        return me;
    }

    public static byte[] toArray(I2C_CLK_SPEED[] values) {
        byte[] v = new byte[values.length];
        // Output keeps input order and length, so an empty input gives an empty array.
        for (int k = 0; k<values.length; k++){
            v[k] = (byte)values[k].mValue;
        }
        return v;
    }

}
