package com.welsano.enums;

/**
 * The numeric code is _state, which currently equals declaration order.
 */
public enum SMBL_DEVICE_STATE {
	// 연결안됨
	DEVICE_NOT_CONNECT(0),
	// 연결중
	DEVICE_CONNECTING(1),
	// 연결됨
	DEVICE_CONNECTED(2),	
	;

	// 현재 기기 상태
	public final int _state;

	SMBL_DEVICE_STATE(int state)
	{
		_state = state;
	}
}
