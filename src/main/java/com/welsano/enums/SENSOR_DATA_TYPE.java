package com.welsano.enums;

import android.util.Log;

/**
 * 데이터변환 타입 정의
 */
public enum SENSOR_DATA_TYPE {
	// 0~32: 범용 센서 데이터 유형
	SC_DTYPE_NONE(				0),
	SC_DTYPE_INT8(				1),
	SC_DTYPE_INT16(				2),
	SC_DTYPE_INT32(				3),
	SC_DTYPE_UINT8(				4),
	SC_DTYPE_UINT16(			5),
	SC_DTYPE_UINT32(			6),
	SC_DTYPE_FLOAT(				10),
	SC_DTYPE_USER_DEFINE(		20),
	// 센서보드 내장 데이터
	SC_DTYPE_AIRTEMP_INNER(		30),// 내장 온도 : 32bit float 단위 : ℃
	SC_DTYPE_HUMIDITY_INNER(	31),// 내장 습도 : 32bit float 단위 : %
	SC_DTYPE_LIGHT_INNER(		32),// 내장 조도 : 32bit float 단위 : lx
	// 100: 특수 타입 데이터, 100~200
	SC_DTYPE_INT16_BYTESWAP(	102),//부호있는 Word, LE->BE Word 데이터 Byte-Swap
	SC_DTYPE_UINT16_BYTESWAP(	103),//부호없는 Word, LE->BE Word 데이터 Byte-Swap
	SC_DTYPE_U32_DIV_INT16(		110),
	SC_DTYPE_UINT10_BYTESWAP(	111), //123 센서의 특수형태 주의(하위 바이트 + 상위 12,13비트)
	SC_DTYPE_UINT32_WEATHER(	112), //luv index 센서용
	SC_DTYPE_INT32_DIGITAL_PHOTOGATE(113),// Physics digital photogate
	SC_DTYPE_SMBL_ZMD_UINT14(114),//ZMD 로우지자기(-1000~1000μT), 102과 동일한 방식의 계산
	SC_DTYPE_UINT32_HUMIDITY_HDC1000(115),
	SC_DTYPE_U32_DIV_INT16_DUST(117), //황사모니터: MH-Z16/14 WLAC (앞에 2바이트제외 후 std, s-1 데이터 나눔)
	;

	/**
	 * The codes have gaps, for example 10, 20 and 102 to 117. Use mValue, never ordinal(), for the
	 * numeric code.
	 */
	public final int mValue;

	SENSOR_DATA_TYPE(int iValue) {
		mValue = iValue;
	}

	/**
	 * Matches the constant name only. Unknown or null input is logged and falls back to
	 * SC_DTYPE_NONE.
	 */
	public static SENSOR_DATA_TYPE parse(String str) {
		try {
			return SENSOR_DATA_TYPE.valueOf(str);
		}
		catch (Exception ex) {
			Log.e("SDK Error", "SENSOR_DATA_TYPE.parse : " + str);
			return SC_DTYPE_NONE;
		}
	}
	
	/**
	 * FLOAT counts as signed. Every unlisted type returns false, including NONE, USER_DEFINE, the
	 * inner sensor types and the ZMD type.
	 */
	public boolean isSigned() {
		switch (this) {
		case SC_DTYPE_INT8:
		case SC_DTYPE_INT16:
		case SC_DTYPE_INT32:
		case SC_DTYPE_FLOAT:
		case SC_DTYPE_INT16_BYTESWAP:
		case SC_DTYPE_INT32_DIGITAL_PHOTOGATE:
			return true;
		}	
		return false; 
	}
}
