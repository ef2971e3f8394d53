/*
 * Fixed-capacity FIFO ring of ints. push writes at the rear index and pop reads at the front
 * index, each advancing modulo the array length. mSize tracks the count, so full and empty are
 * told apart by size rather than by comparing indexes.
 */
package com.kd.collection;

public class IntegerCircularQueue {

	private int[] mBuffer;
	private int mRearIdx;
	private int mFrontIdx;
	private int mSize;

	public IntegerCircularQueue(int fixedCapacity) {
		// One extra slot is allocated, so capacity() reports exactly the requested value; new
		// IntegerCircularQueue(4) gets a 5-element array.
		mBuffer = new int[fixedCapacity + 1];
		clear();
	}

	public int capacity() {
		return mBuffer.length - 1;
	}

	public int size() {
		return mSize;
	}

	public void clear() {
		mFrontIdx = mRearIdx = mSize = 0;
	}

	public boolean empty() {
		return mSize == 0;
	}

	public boolean isFull() {
		return mSize == (mBuffer.length - 1);
	}

	public synchronized void push(int value) {
		if (isFull())
			throw new RuntimeException("Queue is full!!!!");
		mBuffer[mRearIdx] = value;
		mRearIdx = (mRearIdx + 1) % mBuffer.length;
		++mSize;
	}

	public synchronized void push(int[] buf, int offset, int len) {
		// The whole batch is checked before any write, so an oversized batch leaves the queue
		// unchanged.
		if (capacity() < (mSize + len))
			throw new RuntimeException("Queue will overflow!!!!");

		for (int i = 0; i < len; ++i) {
			mBuffer[mRearIdx] = buf[offset + i];
			mRearIdx = (mRearIdx + 1) % mBuffer.length;
		}
		mSize += len;
	}

	public synchronized int pop() {
		if (empty())
			throw new RuntimeException("Queue is empty!!!!");
		int value = mBuffer[mFrontIdx];
		mFrontIdx = (mFrontIdx + 1) % mBuffer.length;
		--mSize;
		return value;
	}

	public synchronized void pop(int[] buf, int length) {
		if (mSize < length)
			throw new RuntimeException("Queue will underflow!!!!");

		for (int i = 0; i < length; ++i) {
			// Popped values fill buf starting at index 0.
			buf[i] = mBuffer[mFrontIdx];
			mFrontIdx = (mFrontIdx + 1) % mBuffer.length;
		}
		mSize -= length;
	}

}
