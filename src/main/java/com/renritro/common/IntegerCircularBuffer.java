/*
 * Fixed-capacity first-in, first-out queue of ints kept in a ring array. mRear is the slot of the
 * oldest value, mFront is the slot the next push writes, and mCount tells full from empty when the
 * two indexes coincide. Pushes and pops advance their index modulo the array length, and get reads
 * relative to the oldest value without removing it. Pushes beyond capacity and pops asking for
 * more than is stored throw before any slot changes, so a failed call leaves the buffer as it was.
 */
package com.renritro.common;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.security.InvalidParameterException;

/*****************************************
 * Class : IntegerCircularBuffer
 *****************************************/
public class IntegerCircularBuffer {
	/*****************************************
	 * Constant
	 *****************************************/
	private static final int DEFAULT_SIZE = 2048;
	
	/*****************************************
	 * Fields
	 *****************************************/
	protected int[] mArray;
	protected int mCount;
	protected int mFront;
	protected int mRear;
	protected final int mCapacity;
	
	/*****************************************
	 * Public Methods
	 *****************************************/
	/**
	 * Constructor
	 */
	public IntegerCircularBuffer() {
		this(DEFAULT_SIZE);
	}
	/**
	 * Constructor
	 */
	public IntegerCircularBuffer(final int capacity) {
		mCapacity = capacity;
		
		mArray = new int[ capacity ];
		clear();
	}
	
	/**
	 * 가지고 있는 데이터의 개수를 리턴
	 * @return
	 */
	public int size() {
		return mCount;
	}
	
	/**
	 * 버퍼가 담을 수 있는 데이터의 총 개수
	 * @return
	 */
	public int capacity() {
		return mCapacity;
	}
	
	/**
	 * 가득 찬 상태인가?
	 * @return
	 */
	public  synchronized boolean full() {
		return ( size() == capacity() );
	}
	
	/**
	 * 비어있는가?
	 * @return true : empty
	 */
	public boolean empty() {
		return ( size() == 0 );
	}
	
	/**
	 * Clear
	 */
	public synchronized void clear() {
		mRear = 0;
		mFront = 0;
		mCount = 0;
		ArrayUtil.fill(mArray, 0, mArray.length, 0);
	}
	
	/**
	 * Peek Implementaion
	 * @throws IndexOutOfBoundsException
	 */
	public synchronized int get(final int index) throws IndexOutOfBoundsException {
		if ( 0 > index || size() <= index ) {
			throw new IndexOutOfBoundsException();
		}
		
		// Offsets from the oldest value wrap around; with capacity 4, mRear 3 and index 2, slot 1
		// is read.
		final int rightIndex = mRear + index;
		return mArray[rightIndex%mArray.length];
	}
	
	/**
	 * Pop Implementation
	 * @throws BufferUnderflowException
	 */
	public synchronized int pop() throws BufferUnderflowException {
		if ( size() < 1 ) {
			throw new BufferUnderflowException();
		}
		
		final int retValue = mArray[mRear];
		mRear = (mRear+1)%mArray.length;
		mCount--;
		
		return retValue;
	}
	
	/**
	 * Pop Implementation
	 * @throws BufferUnderflowException
	 */
	public synchronized void pop(final int arr[]) throws BufferUnderflowException {
		pop(arr, arr.length);
	}
	
	/**
	 * Pop Implementation
	 * @throws BufferUnderflowException
	 */
	public synchronized void pop(final int arr[], final int iCount) throws BufferUnderflowException {
		// The argument checks run before the size check, so a null or too-short array throws
		// InvalidParameterException even on an empty buffer.
		if ( null == arr || arr.length < iCount ) {
			throw new InvalidParameterException();
		}
		
		if ( size() < iCount ) {
			throw new BufferUnderflowException();
		}
		
		// Only the first iCount entries of arr are written; the rest keep their contents.
		for (int i=0; i<iCount; i++) {
			arr[i] = mArray[mRear];
			mRear = (mRear+1)%mArray.length;
		}
		mCount -= iCount;
	}
	
	/**
	 * Overloading
	 * @throws BufferOverflowException
	 */
	public synchronized void push_back(final int value) throws BufferOverflowException {
		if ( 1 > (capacity() - size()) ) {
			throw new BufferOverflowException();
		}
		
		mArray[mFront] = value;
		mFront = (mFront + 1)%mArray.length;
		mCount++;
	}
	
	public synchronized void push_back(final int arr[], final int offset, final int iCount) throws BufferOverflowException {
		// offset + iCount must fit inside arr. The capacity check that follows rejects the whole
		// batch rather than writing part of it.
		if ( null == arr || 0 > offset || arr.length < offset + iCount ) {
			throw new InvalidParameterException();
		}
		
		if ( (capacity() - size()) < iCount ) {
			throw new BufferOverflowException();
		}
		
		for (int i=0; i<iCount; i++) {
			mArray[mFront] = arr[offset + i];
			mFront = (mFront + 1)%mArray.length;
		}
		mCount += iCount;
	}
	
	/**
	 * Overloading
	 * @throws BufferOverflowException
	 */
	public synchronized void push_back(final int arr[]) throws BufferOverflowException {
		push_back(arr, 0, arr.length);
	}
}
