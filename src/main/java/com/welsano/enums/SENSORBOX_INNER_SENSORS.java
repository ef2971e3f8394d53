/*
 * Inner sensors with no explicit codes, so values rest on ordinals 0 to 9.
 */
package com.welsano.enums;

/// <summary>
/// 센서박스 안의 센서들
/// </summary>
public enum SENSORBOX_INNER_SENSORS {
    INNER_AIRTEMP,	/*0*/	
    INNER_HUMIDITY, 	
    INNER_BAROMETOR,
    INNER_TRIACC,
    INNER_GEOMAG,
    INNER_COLOR,
    INNER_LIGHT,
    INNER_UV,
    INNER_HERTRATE,
    INNER_GPS
}
