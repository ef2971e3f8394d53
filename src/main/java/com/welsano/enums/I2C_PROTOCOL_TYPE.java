package com.welsano.enums;

import android.util.Log;

public enum I2C_PROTOCOL_TYPE {
    /// <summary> I2C 인터페이스 설치전 </summary>	
    READ_ADDRESS_DATA((byte) 0x00),
    READ_NOADDRESS_DATA((byte) 0x01),
    WRITE_ADDRESS_AND_DATA((byte) 0x02),
    WRITE_ADDRESS_PLUS_DATA((byte) 0x03),
    WRITE_NOADDRESS_DATA((byte) 0x04),

    /**
     * From 0x80 up the byte is negative in Java: 0x80 is stored as -128 and 0xA0 as -96.
     */
    SCC_READ_ADDRESS_DATA((byte) 0x80),
    SCC_READ_NOADDRESS_DATA((byte) 0x81),
    SCC_WRITE_ADDRESS_AND_DATA((byte) 0x82),
    SCC_WRITE_ADDRESS_PLUS_DATA((byte) 0x83),
    SCC_WRITE_NOADDRESS_DATA((byte) 0x84),
    /// <summary> K-type same sensor box : K-type Temp sensor의 값을 pin 으로 읽는다. </summary>
    SCC_KTYPE_READ_REG_DATA((byte) 0x90),
    /// <summary> K-type same sensor box : K-type Temp sensor의 pin으로 쓴다. </summary>
    SCC_KTYPE_WRITE_REG_DATA((byte) 0x91),

    /// <summary> ADC data read </summary>
    READ_ADC_DATA((byte) 0xA0),
    /// <summary> 포토게이트, 시간 type 데이터 읽음으로 read/write word 사용되지 않음. Sensor Info의 channel selector bit0 ~ 3 사용함. </summary>
    READ_PHOTOGATE_TIME_DATA((byte) 0xB0),

    SCC_FILTER_AVG((byte) 0xF1),

    /**
     * Stored as -1, since 0xFF does not fit a signed byte.
     */
    PTYPE_MAX((byte) 0x000000FF);

    public final byte mValue;

    I2C_PROTOCOL_TYPE(byte value){
        mValue = value;
    }

    /**
     * Callers must pass the cast byte, e.g. valueOf((byte) 0x80); unknown codes log the signed
     * value and return READ_ADDRESS_DATA.
     */
    public static I2C_PROTOCOL_TYPE valueOf(byte value) {
        for (I2C_PROTOCOL_TYPE me : I2C_PROTOCOL_TYPE.values()) {
            if (value == me.mValue){
                return me;
            }
        }
        Log.e("SDK Error", "I2C_PROTOCOL_TYPE.valueOf : " + value );
        return READ_ADDRESS_DATA;
    }
    /**
     * Matches the constant name; unknown or null names return READ_ADDRESS_DATA.
     */
    public static I2C_PROTOCOL_TYPE parse(String value) {
        I2C_PROTOCOL_TYPE me;
        try{
            me = I2C_PROTOCOL_TYPE.valueOf(value);
        }catch(Exception e){
            Log.e("SDK Error", "I2C_PROTOCOL_TYPE.parse : " + value );
            return READ_ADDRESS_DATA;
        }
        return me;
    }

    public static byte[] toArray(I2C_PROTOCOL_TYPE[] values) {
        byte[] v = new byte[values.length];
        for (int k = 0; k<values.length; k++){
            v[k] = (byte)values[k].mValue;
        }
        return v;
        
    }
    
}
