/*
 * Holds up to a fixed number of elements in first-in, first-out order in a ring array that is
 * allocated on the first push_back. Writers advance mFront and readers advance mRear, both
 * wrapping modulo the array length, while mCount tracks how many elements are live between them.
 * When the buffer is full, a push either throws BufferOverflowException or, if ignoreOverflow was
 * set, overwrites the oldest elements. get, both pop methods and both push_back methods are
 * synchronized on the instance.
 */
package com.renritro.common;

import java.lang.reflect.Array;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

public class CircularBuffer<T>
{
    private static final int DEFAULT_SIZE = 2048;

    // Prepared Circular buffer
    protected T[] mArray;
    protected int mFront;
    protected int mRear;
    protected int mCount;

    // User Parameters
    protected final int mCapacity;
    protected final boolean mIgnoreOverflow;

    public CircularBuffer()
    {
        this(DEFAULT_SIZE, false);
    }

    public CircularBuffer(int nElements, boolean ignoreOverflow)
    {
        mCapacity = nElements;
        mIgnoreOverflow = ignoreOverflow;
        mArray = null;
        clear();
    }

    /**
     * Allocates mCapacity slots as an Object array cast to T[], because a generic array cannot be
     * created directly.
     */
    private void init(T data)
    {
        mArray = (T[]) Array.newInstance(Object.class, mCapacity);
    }

    public int size()
    {
        return mCount;
    }

    public int capacity()
    {
        return mCapacity;
    }
    
    public boolean full()
    {
        return size() == capacity();
    }

    public boolean empty()
    {
        return size() == 0;
    }

    public void clear()
    {
        mFront = mRear = 0;
        mCount = 0;
        if (null != mArray)
        {
            ArrayUtil.fill(mArray, null);
        }
    }

    public synchronized T get(int index) throws IndexOutOfBoundsException
    {
        if (index < 0 || mCount <= index)
            throw new IndexOutOfBoundsException();

        // Index 0 is the oldest element: with capacity 4, mRear 3 and index 2, slot (3+2)%4 = 1 is
        // read.
        return mArray[((mRear + index) % mArray.length)];
    }
 
    public synchronized T pop() throws BufferUnderflowException
    {
        if (mCount < 1)
            throw new BufferUnderflowException();

        T value = mArray[mRear];
        mRear = (mRear + 1) % mArray.length;
        --mCount;

        return value;
    }
 
    public synchronized void pop(T[] data) throws BufferUnderflowException
    {
        // Either all data.length elements are removed or none are; an array longer than size()
        // throws before anything is taken.
        if (mCount < data.length)
            throw new BufferUnderflowException();

        for (int i = 0; i < data.length; ++i)
        {
            data[i] = mArray[mRear];
            mRear = (mRear + 1) % mArray.length;
        }
        mCount -= (data.length);
    }
 
    public synchronized void push_back(T data) throws BufferOverflowException
    {
        if (null == mArray)
        {
            init(data);
        }

        if (!mIgnoreOverflow && (mArray.length - mCount) < 1)
            throw new BufferOverflowException();

        mArray[mFront] = data;
        mFront = (mFront + 1) % mArray.length;
        ++mCount;
 
        // When the buffer was full, mFront equalled mRear, so the write replaced the oldest
        // element and moving mRear to mFront drops it. Capacity 3 holding a, b, c, then pushing d,
        // leaves b, c, d.
        if (true == mIgnoreOverflow)
        {
            if (mArray.length < mCount)
            {
                mRear = mFront;
                mCount = mArray.length;
            }
        }
    }
 
    public synchronized void push_back(T[] data) throws BufferOverflowException
    {
        if (null == mArray)
        {
            init(data[0]);
        }

        if (!mIgnoreOverflow && (mArray.length - mCount) < data.length)
            throw new BufferOverflowException();

        for (int i = 0; i < data.length; ++i)
        {
            mArray[mFront] = data[i];
            mFront = (mFront + 1) % mArray.length;
        }
        mCount += data.length;
 
        // An array longer than the capacity wraps over itself, and setting mRear to mFront keeps
        // the newest capacity elements: pushing a to e into an empty 3-slot buffer leaves c, d, e.
        if (true == mIgnoreOverflow)
        {
            if (mArray.length < mCount)
            {
                mRear = mFront;
                mCount = mArray.length;
            }
        }
    }
}
