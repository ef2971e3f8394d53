/*
 * Ordered key-value store kept as two parallel lists, where the key and value at the same index
 * form one pair. Lookups are linear searches by equals, and each mutator changes both lists at the
 * same index to keep them aligned.
 */
package com.kd.util;

import android.util.Pair;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;

public class ArrayPairMap<T, U> {

	private ArrayList<T> _keys;
	private ArrayList<U> _values;

	public ArrayPairMap() {
		_keys = new ArrayList<T>();
		_values = new ArrayList<U>();
	}
	
	public ArrayPairMap(Collection<? extends T> keys, Collection<? extends U> values) {
		_keys = new ArrayList<T>(keys);
		_values = new ArrayList<U>(values);
	}

	public ArrayPairMap(int size) {
		_keys = new ArrayList<T>(size);
		_values = new ArrayList<U>(size);
	}

	public ArrayPairMap(T[] keys, U[] values) {
		// Both lists are sized before the length check, so mismatched arrays fail with
		// InvalidParameterException before any element is added.
		this(keys.length);
		if (keys.length != values.length)
			throw new InvalidParameterException("두 배열의 길이가 같아야 합니다>!");
		for (T element : keys)
			_keys.add(element);
		for (U element : values)
			_values.add(element);
	}

	public boolean add(T key, U value) {
		_keys.add(key);
		return _values.add(value);
	}

	public void clear() {
		_keys.clear();
		_values.clear();
	}

	public Pair<T, U> get(int index) {
		return new Pair<T, U>(_keys.get(index), _values.get(index));
	}
	
	public T getKey(U value) {
		int index = _values.indexOf(value);
		// Only the first matching value counts, and null is returned both when the value is absent
		// and when the stored key is null.
		if(index<0) 
			return null;
		else 
			return _keys.get(index);
	}
	
	public U getValue(T key) {
		int index = _keys.indexOf(key);
		if(index<0) 
			return null;
		else 
			return _values.get(index);
	}
	
	public int indexOfKey(T key) {
		return _keys.indexOf(key);
	}
	
	public int indexOfValue(U value) {
		return _values.indexOf(value);
	}

	public boolean isEmpty() {
		return _keys.isEmpty();
	}

	public Pair<T, U> remove(int index) {
		// Returns the removed pair; later pairs shift down one index in both lists.
		return new Pair<T, U>(_keys.remove(index), _values.remove(index));
	}

	public Pair<T, U> set(int index, T key, U value) {
		return new Pair<T, U>(_keys.set(index, key), _values.set(index, value));
	}

	public int size() {
		return _keys.size();
	}

}
