/*
 * Static helpers that fill arrays, search them one element at a time and join strings. Range
 * overloads loop from from up to, but not including, to, with no bounds check of their own, so an
 * index outside the array throws ArrayIndexOutOfBoundsException.
 */
package com.renritro.common;

/*****************************************
 * Class : ArrayUtil
 * 배열 채우기 / 검색 / 문자열 연결
 * (from, to) 범위는 java.util.Arrays 와 같이 from 포함, to 미포함
 *****************************************/
public class ArrayUtil {

	public static void fill(final byte[] arr, final byte value) {
		for (int i = 0; i < arr.length; i++) arr[i] = value;
	}

	public static void fill(final int[] arr, final int value) {
		// Fills the whole array through the range overload, from 0 to arr.length.
		fill(arr, 0, arr.length, value);
	}

	public static void fill(final long[] arr, final long value) {
		for (int i = 0; i < arr.length; i++) arr[i] = value;
	}

	public static <T> void fill(final T[] arr, final T value) {
		for (int i = 0; i < arr.length; i++) arr[i] = value;
	}

	public static void fill(final int[] arr, final int from, final int to, final int value) {
		for (int i = from; i < to; i++) arr[i] = value;
	}

	public static void fill(final double[] arr, final int from, final int to, final double value) {
		for (int i = from; i < to; i++) arr[i] = value;
	}

	public static void fill(final boolean[] arr, final int from, final int to, final boolean value) {
		for (int i = from; i < to; i++) arr[i] = value;
	}

	/**
	 * @return 찾은 index, 없으면 -1
	 */
	public static int indexOf(final int[] arr, final int value) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == value) return i;
		}
		// Returns -1 when nothing matches, including for an empty array.
		return -1;
	}

	public static <T> int indexOf(final T[] arr, final T value) {
		return indexOf(arr, 0, arr.length, value);
	}

	public static int indexOf(final byte[] arr, final int from, final int to, final byte value) {
		for (int i = from; i < to; i++) {
			if (arr[i] == value) return i;
		}
		return -1;
	}

	public static int indexOf(final float[] arr, final int from, final int to, final float value) {
		for (int i = from; i < to; i++) {
			// Float == never matches NaN, and it treats 0.0f and -0.0f as equal.
			if (arr[i] == value) return i;
		}
		return -1;
	}

	public static <T> int indexOf(final T[] arr, final int from, final int to, final T value) {
		for (int i = from; i < to; i++) {
			// A null value matches null elements; otherwise equals is used, so a distinct but
			// equal object also matches.
			if (value == null ? arr[i] == null : value.equals(arr[i])) return i;
		}
		return -1;
	}

	public static <T> boolean contains(final T[] arr, final T value) {
		return indexOf(arr, value) >= 0;
	}

	/**
	 * 배열의 문자열들을 separator 로 이어 붙인다.
	 */
	public static String concat(final String[] arr, final String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arr.length; i++) {
			// The separator goes only between items: {"a", "b", "c"} with "," gives "a,b,c", an
			// empty array gives an empty string, and a null element is appended as "null".
			if (i > 0) sb.append(separator);
			sb.append(arr[i]);
		}
		return sb.toString();
	}
}
