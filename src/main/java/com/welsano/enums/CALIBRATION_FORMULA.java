package com.welsano.enums;

import android.util.Log;

public enum CALIBRATION_FORMULA {
    /// <summary> 기본 계산식 : 센서 값을 바로 현시한다.(Calibration 적용 안함)</summary>	
    CAL_NONE(0),   
    /// <summary> 1 point calibration : y = x - Y0	: Y0 is registed value </summary>
    CAL_1POINT(1),
    /// <summary> 2 points calibration : y = x*(m) + n	 </summary>
    CAL_2POINT(2),
    /// <summary> 3 points calibration : y = a*(x^2) + b*x + c	 </summary>
    CAL_3POINT(3),
    /// <summary> 여러개 point를 통해서 polynomial cal이 생성되고 그 y값이 계산된다.</summary>
    CAL_POLYNOMIAL(4),
    /// <summary> ZMD31050용 사용자 정의. </summary>
    CAL_ZMD_3_PN_A_D(5),

    /**
     * Curve-fit formulas start at 0x100, so they never collide with codes 0 to 5.
     */
    CAL_FORMULA_INDEX(0x100),		// curvefit index calibration formula	
    CAL_FORMULA_LINEAR(0x101),
    CAL_FORMULA_QUAD(0x102),
    CAL_FORMULA_POLY3(0x103),
    CAL_FORMULA_POLY4(0x104),
    CAL_FORMULA_POLY5(0x105),
    CAL_FORMULA_POLY6(0x106),
    CAL_FORMULA_POLY7(0x107),
    CAL_FORMULA_POLY8(0x108),
    CAL_FORMULA_POWER(0x200);

    public final int mValue;

    CALIBRATION_FORMULA(int value){
        this.mValue = value;
    }

    /**
     * Linear scan by mValue; an unknown code logs an error and returns CAL_NONE, which reads the
     * same as a real 0.
     */
    public static CALIBRATION_FORMULA valueOf(int value) {
        for (CALIBRATION_FORMULA me : CALIBRATION_FORMULA.values()) {
            if (me.mValue == value){
                return me;
            }
        }
        Log.e("SDK Error", "CalibrationFormularEnum.valueOf : " + value );
        return CAL_NONE;
    }
    
}
