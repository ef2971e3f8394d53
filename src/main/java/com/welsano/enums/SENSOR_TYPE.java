/*
 * Lists sensor kinds with integer codes 0 to 8 in mValue, and parse looks a constant up by its
 * exact name.
 */
package com.welsano.enums;

import android.util.Log;

public enum SENSOR_TYPE {
    NO_TYPE(0),
    C_TYPE(1),
    C_EEPROM_TYPE(2),
    K_TYPE(3),
    K_EEPROM_TYPE(4),
    Z_TYPE(5),
    Z_EEPROM_TYPE(6),
    EEPROM_TYPE(7),
    /**
     * TYPE_MAX takes code 8, one past EEPROM_TYPE's 7.
     */
    TYPE_MAX(8),
    ;

    public final int mValue;

    SENSOR_TYPE(int iValue) {
        mValue = iValue;
    }

    public static SENSOR_TYPE parse(String str) {
        try {
            return SENSOR_TYPE.valueOf(str);
        } catch (Exception ex) {
            Log.e("SDK Error", "SENSOR_TYPE.parse : " + str);
            // An unknown or null name is logged and falls back to NO_TYPE, so callers never see an
            // exception.
            return NO_TYPE;
        }
    }
}
