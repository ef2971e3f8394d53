package com.kd.util;

/**
 * 익명 클래스 / 콜백 안에서 값을 돌려 받기 위한 참조 상자
 */
public class Ref<T> {
	public T _value;

	public Ref(T value) {
		_value = value;
	}
}
