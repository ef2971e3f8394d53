package com.welsano.enums;

import android.util.Log;

/**
 * Codes are grouped and not contiguous: HBL_INTERRUPT_REALTIME has ordinal 7 but mValue 16, so
 * ordinal must never stand in for mValue.
 */
public enum HBL_INTRRUPT_MODE {
    HBL_ONESHOT(0),
    /** 	polling 주기 	*/
    HBL_POLLING(1),		
    /** 	Interrupt 발생시 	*/
    HBL_INTERRUPT(2),	 	
    /** 	polling 주기 	*/
    HBL_POLLING_PHOTOGATE(3),		
    /** 	polling 주기 	한쪽 연결 때 focusing 대기 */
    HBL_POLLING_PHOTOGATE_EVENT_START(4),
    /** 	Interrupt 발생시 	*/
    HBL_POLLING_SOUND(5),		
    /**    Interrupt 발생시     */
    HBL_POLLING_SOUND_EVENT_STOP(6),			

    /** 	Interrupt call back	*/
    HBL_INTERRUPT_REALTIME(16),		
    /**    Interrupt call back						*/
    HBL_INTERRUPT_MULTI_SAMPLING(17),
    /// <summary> ADC polling. Channel 0번부터 8개의 ADC를 읽는다. </summary>
    HBL_POLLING_ADC(32),
    /// <summary> ADC polling, event에 의해서 stop 한다. </summary>
    HBL_POLLING_ADC_KEY_STOP(33),
    /// <summary> ADC Interrupt, Digital input pin rising edge. </summary>
    HBL_NTERRUPT_ADC(34),
    /// <summary> ADC 1번 읽기. Irq 대신에 MCU DigitalIn RisingEdge Event에 의해서, 1번 읽고 끝낸다. </summary>
    HBL_NTERRUPT_ADC_TRIGGER(35),
    HBL_POLLING_PHOTOGATE_EVENT(48),
    HBL_POLLING_PHOTOGATE_EVENT_RIGING(49),
    HBL_POLLING_PHOTOGATE_EVENT_FALLING(50),
    HBL_POLLING_PHOTOGATE_EVENT_BATH(51),
    /**
     * 63 caps the 48 to 63 photogate event block.
     */
    HBL_POLLING_PHOTOGATE_EVENT_MAX(63),
    HBL_INTERRUPT_PHOTOGATE_EVENT(64);

    public final int mValue;
    HBL_INTRRUPT_MODE(int value){
        this.mValue = value;
    }
    
    /**
     * Unknown codes, such as 7, log an error and fall back to HBL_ONESHOT (0).
     */
    public static HBL_INTRRUPT_MODE valueOf(int value) {
        for (HBL_INTRRUPT_MODE me : HBL_INTRRUPT_MODE.values()) {
            if (me.mValue == value)
                return me;
        }
        Log.e("SDK Error", "HBL_INTRRUPT_MODE.valueOf : " + value );
        return HBL_ONESHOT;
    }
    
    /**
     * Matches the constant name, not the number: "HBL_POLLING" works, "1" does not; null or
     * unknown names return HBL_ONESHOT.
     */
    public static HBL_INTRRUPT_MODE parse(String value){
        HBL_INTRRUPT_MODE mode;
        try{
            mode = HBL_INTRRUPT_MODE.valueOf(value);
        }catch(Exception e){
            Log.e("SDK Error", "HBL_INTRRUPT_MODE.parse : " + value );
            return HBL_ONESHOT;
        }
        return mode;
    }
    
}
