/*
 * Maps photogate request commands to byte codes held in controlType: one start-and-reset code,
 * several timing codes and one pendulum code.
 */
package com.welsano.enums;

public enum SMBL_PHOTOGATE_MTREQUEST_COMMAND {
 
   // Start & Reset.
    DPC_START_CMD_RESET(0x11),

    // Only DPC!
    DPC_TIME_T1_LOW(0x80),
    DPC_TIME_T2_HIGH(0x81),
    DPC_TIME_T3_LOW_AND_HIGH(0x82),
    /**
     * Fence codes run from 0x91 for T1 to 0x9A for T10, so fence n uses 0x90 + n; for example, T10
     * is 0x90 + 10 = 0x9A.
     */
    DPC_TIME_FENCE_T1(0x91),
    DPC_TIME_FENCE_T2(0x92),
    DPC_TIME_FENCE_T3(0x93),
    DPC_TIME_FENCE_T4(0x94),
    DPC_TIME_FENCE_T5(0x95),
    DPC_TIME_FENCE_T6(0x96),
    DPC_TIME_FENCE_T7(0x97),
    DPC_TIME_FENCE_T8(0x98),
    DPC_TIME_FENCE_T9(0x99),
    DPC_TIME_FENCE_T10(0x9A),
	DPC_PENDULUM_TIME_T2(0xB2),
	;

    public final int controlType;

    SMBL_PHOTOGATE_MTREQUEST_COMMAND(int controlTypeNum)
    {
        controlType = controlTypeNum;
    }
}
