package com.welsano.enums;

/**
 * mValue equals the ordinal; no lookup from a number is provided.
 */
public enum PHOTOGATE_MODE {
    /// <summary> None</summary>
    PHOTOGATE_MODE_NONE(0),
    /// <summary> Time mode. update LED data to MBL-Link</summary>
    PHOTOGATE_MODE_TIME(1),
    /// <summary> dropcount mode. 안됨. </summary>
    PHOTOGATE_MODE_DROPCOUNT(2)
    ;

    public final int mValue;
    PHOTOGATE_MODE(int value){
        mValue = value;
    }
    
}
