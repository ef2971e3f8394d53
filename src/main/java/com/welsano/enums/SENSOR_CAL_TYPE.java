/*
 * Lists sensor calibration types, each with a fixed integer code in mValue, and parse maps a
 * constant's exact name back to its constant.
 */
package com.welsano.enums;

import android.util.Log;

/**
 * 보정 타입 정의
 */
public enum SENSOR_CAL_TYPE {
	CAL_TYPE_NONE(0),
	CAL_TYPE_CODE_DEFINE(1),
	CAL_TYPE_FUNC_DEFINE(2),
	CAL_TYPE_KTYPE(100),
	CAL_TYPE_EEPROM(200),		// EEPROM 센서 보정
	CAL_TYPE_ZMD(300),
	;

	public final int mValue;
	SENSOR_CAL_TYPE(int iValue) {
		mValue = iValue;
	}

	public static SENSOR_CAL_TYPE parse(String str) {
		try {
			return SENSOR_CAL_TYPE.valueOf(str);
		}
		catch (Exception ex) {
			Log.e("SDK Error", "SENSOR_CAL_TYPE.parse : " + str);
			// Any name that valueOf rejects, null included, is logged and turned into
			// CAL_TYPE_NONE instead of throwing.
			return CAL_TYPE_NONE;
		}
	}
}
