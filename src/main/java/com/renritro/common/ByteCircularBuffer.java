package com.renritro.common;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;

/*****************************************
 * Class : ByteCircularBuffer
 * 수신 바이트를 쌓아 두고 앞에서부터 패킷을 찾아 꺼내는 byte FIFO
 *****************************************/
public class ByteCircularBuffer {
	/*****************************************
	 * Fields
	 *****************************************/
	protected byte[] mArray;
	protected int mCount;
	protected int mFront;
	protected int mRear;
	protected final int mCapacity;
	protected final ByteOrder mOrder;

	/*****************************************
	 * Public Methods
	 *****************************************/
	/**
	 * Constructor
	 * @param order : getInt 가 읽는 byte order
	 */
	public ByteCircularBuffer(final int capacity, final ByteOrder order) {
		mCapacity = capacity;
		mOrder = order;

		mArray = new byte[ capacity ];
		clear();
	}

	/**
	 * 가지고 있는 데이터의 개수를 리턴
	 */
	public int size() {
		return mCount;
	}

	/**
	 * 버퍼가 담을 수 있는 데이터의 총 개수
	 */
	public int capacity() {
		return mCapacity;
	}

	/**
	 * Clear
	 */
	public synchronized void clear() {
		mRear = 0;
		mFront = 0;
		mCount = 0;
		ArrayUtil.fill(mArray, (byte) 0);
	}

	/**
	 * Peek Implementaion : index 번째 byte
	 * @throws IndexOutOfBoundsException
	 */
	public synchronized byte get(final int index) throws IndexOutOfBoundsException {
		if ( 0 > index || size() <= index ) {
			throw new IndexOutOfBoundsException();
		}
		return mArray[(mRear + index)%mArray.length];
	}

	/**
	 * Peek Implementaion : index 부터 4 byte 를 mOrder 로 읽은 int
	 * @throws IndexOutOfBoundsException
	 */
	public synchronized int getInt(final int index) throws IndexOutOfBoundsException {
		if ( 0 > index || size() < index + 4 ) {
			throw new IndexOutOfBoundsException();
		}
		int value = 0;
		for (int i=0; i<4; i++) {
			int b = mArray[(mRear + index + i)%mArray.length] & 0xff;
			value |= (ByteOrder.BIG_ENDIAN == mOrder) ? b << (8 * (3 - i)) : b << (8 * i);
		}
		return value;
	}

	/**
	 * Peek Implementaion : index 부터 iCount 개를 arr[offset] 에 복사 (버퍼에서 제거하지 않음)
	 * @throws IndexOutOfBoundsException
	 */
	public synchronized void getBytes(final int index, final byte arr[], final int offset, final int iCount) throws IndexOutOfBoundsException {
		if ( null == arr || 0 > offset || arr.length < offset + iCount ) {
			throw new InvalidParameterException();
		}
		if ( 0 > index || size() < index + iCount ) {
			throw new IndexOutOfBoundsException();
		}
		for (int i=0; i<iCount; i++) {
			arr[offset + i] = mArray[(mRear + index + i)%mArray.length];
		}
	}

	/**
	 * Push Implementation
	 * @throws BufferOverflowException : 남은 공간이 iCount 보다 작을 때 (버퍼는 그대로)
	 */
	public synchronized void pushBytes(final byte arr[], final int offset, final int iCount) throws BufferOverflowException {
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
	 * 앞에서부터 iCount 개를 버린다.
	 * @throws BufferUnderflowException
	 */
	public synchronized void drawBytes(final int iCount) throws BufferUnderflowException {
		if ( size() < iCount ) {
			throw new BufferUnderflowException();
		}
		mRear = (mRear + iCount)%mArray.length;
		mCount -= iCount;
	}

	/**
	 * from 번째 이후에서 pattern 이 처음 나오는 위치
	 * @return 찾은 index (from 이 음수이면 0 부터), 없으면 -1
	 */
	public synchronized int findopt(final int from, final byte pattern[]) {
		for (int i = Math.max(from, 0); i <= size() - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && get(i + j) == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 데이터가 배열의 끝까지 차서 (끝을 넘어 앞으로 돌아가) 있는가?
	 * true 이면 positionInitialize() 로 앞으로 옮긴다.
	 */
	public synchronized boolean isAlmostUsed() {
		return ( mArray.length <= mRear + size() );
	}

	/**
	 * 남아 있는 데이터를 배열의 처음으로 옮긴다 (내용과 순서는 그대로).
	 */
	public synchronized void positionInitialize() {
		byte[] temp = new byte[ size() ];
		getBytes(0, temp, 0, temp.length);
		System.arraycopy(temp, 0, mArray, 0, temp.length);
		mRear = 0;
		mFront = temp.length%mArray.length;
	}
}
