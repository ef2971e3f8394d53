/*
 * Lists I2C read sizes as integer codes. For IIC_DATA8 to IIC_DATA32 the code equals the byte
 * count, 1 to 4, and DATA32_NOBYTESWAP uses 0. Lookup by code or by exact constant name falls back
 * to DATA32_NOBYTESWAP with a logged error.
 */
package com.welsano.enums;

import android.util.Log;

public enum IIC_READ_BYTE_NUM {
    /// <summary>
    /// 하나의 온도로 통신하여 16bit 마다 swap을 하지 않고,
    /// 32비트 전체를 사용하는 온도 센서 (예:K-type Temp) 사용
    /// </summary>        
    DATA32_NOBYTESWAP(0),
    IIC_DATA8(1),
    IIC_DATA16(2),
    IIC_DATA24(3),
    IIC_DATA32(4);

    public final int mValue;
    IIC_READ_BYTE_NUM(int value){
        mValue = value;
    }

    public static IIC_READ_BYTE_NUM valueOf(int value) {
        for (IIC_READ_BYTE_NUM me : IIC_READ_BYTE_NUM.values()) {
            if (value == me.mValue){
                return me;
            }
        }
        Log.e("SDK Error", "IIC_READ_BYTE_NUM.valueOf : " + value );
        return DATA32_NOBYTESWAP;
    }
    
    public static IIC_READ_BYTE_NUM parse(String value) {
        IIC_READ_BYTE_NUM me;
        try{
            // Resolves to the built-in name lookup. A wrong case or a null value throws, and the
            // error is caught below.
            me = IIC_READ_BYTE_NUM.valueOf(value);
        }catch(Exception e){
            Log.e("SDK Error", "IIC_READ_BYTE_NUM.parse : " + value );
            return DATA32_NOBYTESWAP;
        }
        return me;
    }

}
