package com.renritro.common;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

/*****************************************
 * Class : DoubleCircularBuffer
 *****************************************/
public class DoubleCircularBuffer {
	/*****************************************
	 * Constant
	 *****************************************/
	private static final int DEFAULT_SIZE = 2048;
	
	/*****************************************
	 * Fields
	 *****************************************/
	protected double[] mArray;
	protected int mCount;
	/**
	 * mRear is the read position of the oldest value and mFront is the next write position. mCount
	 * tells full from empty when the two coincide.
	 */
	protected int mFront;
	protected int mRear;
	protected final int mCapacity;
	/**
	 * When true, pushes past capacity overwrite the oldest values instead of throwing.
	 */
	protected final boolean mIgnoreOverflow;

	/*****************************************
	 * Public Methods
	 *****************************************/
	/**
	 * Constructor
	 */
	public DoubleCircularBuffer() {
		this(DEFAULT_SIZE, false);
	}
	
	/**
	 * Constructor
	 */
	public DoubleCircularBuffer(final int capacity, final boolean fIgnoreOverflow) {
		mCapacity = capacity;
		mIgnoreOverflow = fIgnoreOverflow;
		
		mArray = new double[ capacity ];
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
	public boolean full() {
		return ( size() == capacity() );
	}
	
	/**
	 * 비어있거나?
	 * @return
	 */
	public boolean empty() {
		return ( size() == 0 );
	}
	
	/**
	 * Clear
	 */
	public void clear() {
		mRear = 0;
		mFront = 0;
		mCount = 0;
		ArrayUtil.fill(mArray, 0, mArray.length, 0.0);
	}
	
	/**
	 * Peek Implementaion
	 * @param index
	 * @return
	 * @throws IndexOutOfBoundsException
	 */
	public synchronized double get(final int index) throws IndexOutOfBoundsException {
		if ( 0 > index || size() <= index ) {
			throw new IndexOutOfBoundsException();
		}
		
		// Index 0 is the oldest value. With capacity 8 and mRear 6, index 3 reads slot 1.
		final int rightIndex = mRear + index;
		return mArray[rightIndex%mArray.length];
	}
	
	/**
	 * Pop Implementation
	 * @return
	 * @throws BufferUnderflowException
	 */
	public synchronized double pop() throws BufferUnderflowException {
		if ( size() < 1 ) {
			throw new BufferUnderflowException();
		}
		
		final double retValue = mArray[mRear];
		mRear = (mRear+1)%mArray.length;
		mCount--;
		
		return retValue;
	}
	
	/**
	 * Pop Implementation
	 * @param arr
	 * @throws BufferUnderflowException
	 */
	public synchronized void pop(final double arr[]) throws BufferUnderflowException {
		// Throws before reading anything, so an underflow leaves the buffer unchanged.
		if ( size() < arr.length ) {
			throw new BufferUnderflowException();
		}
		
		for (int i=0; i<arr.length; i++) {
			arr[i] = mArray[mRear];
			mRear = (mRear+1)%mArray.length;
		}
		mCount -= arr.length;
	}
	
	/**
	 * Overloading
	 * @param value
	 * @throws BufferOverflowException
	 */
	public synchronized void push_back(final double value) throws BufferOverflowException {
		if ( false == mIgnoreOverflow ) {
			if ( 1 > (capacity() - size()) ) {
				throw new BufferOverflowException();
			}
		}
		
		mArray[mFront] = value;
		mFront = (mFront + 1)%mArray.length;
		mCount++;
		
		// 덮어쓰기에서 size overflow 발생 시 동작 처리
		if ( true == mIgnoreOverflow && capacity() < size() ) {
			// After a wrap, mFront is the slot after the newest write, which now holds the oldest
			// value. With capacity 4 full at rear 0, a push writes slot 0 and mFront becomes 1, so
			// mRear becomes 1 and the count stays 4.
			mRear = mFront;
			mCount = capacity();
		}
	}
	
	/**
	 * Overloading
	 * @param arr
	 * @throws BufferOverflowException
	 */
	public synchronized void push_back(final double arr[]) throws BufferOverflowException {
		if ( false == mIgnoreOverflow ) {
			if ( (capacity() - size()) < arr.length ) {
				throw new BufferOverflowException();
			}
		}
		
		for (int i=0; i<arr.length; i++) {
			mArray[mFront] = arr[i];
			mFront = (mFront + 1)%mArray.length;
		}
		mCount += arr.length;
		
		// 덮어쓰기에서 size overflow 발생 시 동작 처리
		if ( true == mIgnoreOverflow && capacity() < size() ) {
			// An array longer than capacity wraps more than once, and only its last capacity
			// values remain. With capacity 4, empty, and 6 values, the slots end as a4,a5,a2,a3
			// with mFront 2, so reading starts at a2.
			mRear = mFront;
			mCount = capacity();
		}
	}
}
