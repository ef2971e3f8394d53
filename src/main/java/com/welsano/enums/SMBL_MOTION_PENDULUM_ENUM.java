package com.welsano.enums;

/**
 * These are plain int constants, not a Java enum, so any int compiles where they are expected.
 */
public class SMBL_MOTION_PENDULUM_ENUM {

	// 준비 상태
	public static final int MOTION_P_CONTROL_READY = 0x01; 
	// 시작 상태
	public static final int MOTION_P_CONTROL_START = 0x02;
}
