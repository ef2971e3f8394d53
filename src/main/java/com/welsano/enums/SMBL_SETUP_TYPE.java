/*
 * Names setup command codes held in mValue, and parse resolves a constant by its exact name.
 */
package com.welsano.enums;

import android.util.Log;

public enum SMBL_SETUP_TYPE {
	// Write address + data
	SETUP_TYPE_WRITE_ADDRESS_PLUS_DATA(0x83),
	
	/**
	 * The -1 code marks SETUP_TYPE_NONE, the fallback that parse returns for a name that is
	 * unknown or null.
	 */
	SETUP_TYPE_NONE(-1),
	;

	public final int mValue;

	SMBL_SETUP_TYPE(int iValue) {
		mValue = iValue;
	}

	public static SMBL_SETUP_TYPE parse(String str) {
		try {
			return SMBL_SETUP_TYPE.valueOf(str);
		}
		catch (Exception ex) {
			Log.e("SDK Error", "SMBL_SETUP_TYPE.parse : " + str);
			return SETUP_TYPE_NONE;
		}
	}
}
