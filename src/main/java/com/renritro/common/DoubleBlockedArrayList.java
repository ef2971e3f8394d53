/*
 * Stores a growable sequence of doubles as a list of fixed 1024-slot arrays called buckets, so
 * appending never moves earlier data and indexing is a divide and a remainder. Every bucket but
 * the last is full. mLastBucket aliases the final list entry and mCountInBucket counts its used
 * slots. push_back, toArray and the iterator depend on mCount, mDatas, mLastBucket and
 * mCountInBucket staying consistent. Range deletion and bulk loading rebuild the buckets through
 * toArray and fromArray, and the inner Iterator walks the buckets in order instead of calling get
 * per element.
 */
package com.renritro.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public class DoubleBlockedArrayList {
	/*****************************************
	 * Constant
	 *****************************************/
	private static final String TAG = "DoubleBlockedArrayList";
	/**
	 * Slots per bucket: index i lives in bucket i / 1024 at slot i % 1024, so index 2500 is bucket
	 * 2, slot 452.
	 */
	private static final int DATA_BLOCK_SIZE = 1024;
	
	/*****************************************
	 * class : Iterator
	 *****************************************/
	public class Iterator implements java.util.Iterator<Double> {
		private final DoubleBlockedArrayList mDataStream;				// 대상 데이터 스트림

		private int mCurrentIndex;										// 현재 위치
		private final int mEndIndex;									// 마지막 위치
		
		private double[] mBucket;										// 현재 데이터 버킷
		private int mBucketIndex;										// 현재 데이터 버킷 번호
		/**
		 * Slots of mBucket already consumed; a value of DATA_BLOCK_SIZE means next() must first
		 * load the bucket at mBucketIndex.
		 */
		private int mCountInBucket;										// 현재 데이터 버킷 구간에서 데이터 개수
		
		private Iterator(final DoubleBlockedArrayList dataStream) {
			mDataStream = dataStream;
			mCurrentIndex = 0;
			mEndIndex = dataStream.size();
			
			mBucket = null;
			mBucketIndex = 0;
			// Starting with no bucket and the slot count at the block size makes the first next()
			// load bucket 0.
			mCountInBucket = DATA_BLOCK_SIZE;
		}
		private Iterator(final DoubleBlockedArrayList dataStream, final int start, final int end) {
			mDataStream = dataStream;
			mCurrentIndex = start;
			mEndIndex = end;
			
			// 시작 위치가 들어있는 버킷부터 읽음
			final int first = Math.max(0, start);
			// For start 1500 this gives bucket 1, slot 476; that bucket is loaded below and
			// mBucketIndex advances to 2, so next() continues inside it.
			mBucketIndex = first / DATA_BLOCK_SIZE;
			mCountInBucket = first % DATA_BLOCK_SIZE;
			// When start falls on a bucket boundary (slot 0), nothing is preloaded; the else
			// branch marks the slots as used up so next() loads bucket first / 1024 itself.
			if ( 0 < mCountInBucket && mBucketIndex < dataStream.bucketCount() ) {
				mBucket = dataStream.getBucket(mBucketIndex++);
			}
			else {
				mBucket = null;
				mCountInBucket = DATA_BLOCK_SIZE;
			}
		}

		@Override
		public boolean hasNext() {
			return ( mCurrentIndex < mEndIndex );
		}

		@Override
		public Double next() {
			if ( !hasNext() ) {
				throw new NoSuchElementException();
			}
			
			// The move to the next bucket happens only when another element is requested, so
			// iterating exactly to a bucket's end never fetches a bucket past the last.
			if ( DATA_BLOCK_SIZE <= mCountInBucket ) {
				mBucket = mDataStream.getBucket(mBucketIndex++);
				mCountInBucket = 0;
			}
			
			final double data = mBucket[mCountInBucket++];
			mCurrentIndex++;
			return data;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	/*****************************************
	 * Private Fields
	 *****************************************/
	private ArrayList<double[]> mDatas;				// 데이터
	private int mCount;								// 데이터 총 개수
	private double[] mLastBucket;					// 마지막 버킷
	/**
	 * Equals DATA_BLOCK_SIZE both when the last bucket is full and when no bucket exists, and that
	 * value is what makes push_back allocate.
	 */
	private int mCountInBucket;						// 마지막 버킷에 들어있는 데이터 개수
	
	/*****************************************
	 * Public Methods
	 *****************************************/
	public DoubleBlockedArrayList() {
		clear();
	}
	
	/**
	 * 섹션 배열의 사이즈(데이터 개수)
	 * @return
	 */
	public int size() {
		return mCount;
	}
	
	/**
	 * 버킷 개수
	 * @return
	 */
	public int bucketCount() {
		return mDatas.size();
	}
	
	/**
	 * 비어있는지 여부
	 * @return
	 */
	public boolean empty() {
		return ( mCount <= 0 );
	}
	
	/**
	 * 원소 인덱싱
	 * @param index
	 * @return
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public double get(final int index) throws ArrayIndexOutOfBoundsException {
		// Indexes at or past mCount throw even when they fall inside the allocated last bucket,
		// since its tail slots hold no data.
		if ( mCount <= index ) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		final int bucketIndex = index / DATA_BLOCK_SIZE;
		final int dataIndex = index % DATA_BLOCK_SIZE;
		return mDatas.get(bucketIndex)[dataIndex];
	}
	
	/**
	 * bucketIndex 번째 버킷을 리턴함.
	 * @param bucketIndex 버킷 번호
	 * @return
	 */
	public double[] getBucket(final int bucketIndex) {
		// Returns the stored bucket array itself, so writes through it change the list.
		return mDatas.get(bucketIndex);
	}
	
	/**
	 * push_back
	 * @param datum
	 */
	public void push_back(final double datum) {
		// 마지막 버킷 꽉 찼으면
		if ( DATA_BLOCK_SIZE <= mCountInBucket ) {
			// A bucket is allocated only once the previous one is full, so existing values never
			// move.
			mLastBucket = new double[DATA_BLOCK_SIZE];
			mDatas.add(mLastBucket);
			mCountInBucket = 0;
		}
		
		// add
		mLastBucket[mCountInBucket++] = datum;
		mCount++;
	}
	
	/**
	 * push_back
	 * @param datas
	 */
	public void push_back(final double[] datas) {
		int countLeft = datas.length;		// 앞으로 옮겨야할 데이터 개수
		
		// Each pass fills the free space of the last bucket, reading from offset datas.length -
		// countLeft, and allocates a new bucket when none is left; with 1000 slots used and 100
		// values, 24 go into the current bucket and 76 into a new one.
		while ( 0 < countLeft ) {
			// 빈 버킷이 없으면.
			int sizeOfBlockLeft = DATA_BLOCK_SIZE - mCountInBucket;
			if ( sizeOfBlockLeft <= 0 ) {
				mLastBucket = new double[DATA_BLOCK_SIZE];
				mDatas.add(mLastBucket);
				mCountInBucket = 0;
				sizeOfBlockLeft = DATA_BLOCK_SIZE;
			}
			
			// 버킷 안에 남은 데이터 개수와 countLeft 비교해서 이동할 구간의 크기를 정함.
			sizeOfBlockLeft = Math.min(sizeOfBlockLeft, countLeft);
			
			// 옮김
			System.arraycopy(datas, datas.length - countLeft, mLastBucket, mCountInBucket, sizeOfBlockLeft);
			mCountInBucket += sizeOfBlockLeft;
			mCount += sizeOfBlockLeft;
			
			// 옮겨야할 데이터 개수 갱신
			countLeft -= sizeOfBlockLeft;
		}
	}
	
	/**
	 * clear
	 */
	public void clear() {
		mCount = 0;
		mDatas = new ArrayList<double[]>();
		mLastBucket = null;
		// Marking the missing last bucket as full lets the next push_back allocate the first
		// bucket without a null check.
		mCountInBucket = DATA_BLOCK_SIZE;
	}
	
	/**
	 * 데이터 삭제
	 * @param start
	 * @param iCount
	 */
	public void deleteRange(final int start, final int iCount) {
		final int end = start + iCount;
		
		// Invalid ranges are logged and ignored rather than thrown, and a count of zero counts as
		// invalid.
		if ( 0 > start || 0 >= iCount || end > size()) {
			Log.e(TAG, "@deleteRange // 인자의 범위가 잘못되었습니다. start = " + start+ ", end = " + end);
			return;
		}
		
		// 전체 삭제
		if (0 == start && iCount == mCount) {
			clear();
		}
		// 앞부분 삭제
		else if (0 == start) {
			// Keeps only the tail by copying it out and rebuilding the buckets, so each deletion
			// costs a copy of every surviving element.
			final double[] dataRight = toArray(end, mCount - end);
			fromArray(dataRight);
		}
		// 뒷부분 삭제.
		else if (end == mCount) {
			final double[] dataLeft = toArray(0, start);
			fromArray(dataLeft);
		}
		// 중간 부분 삭제.
		else {
			// With size 3000, start 1000 and count 500, indexes 0–999 and 1500–2999 survive; the
			// left part is rebuilt, then the 1500 right values are appended, for 2500 in total.
			final double[] dataLeft = toArray(0, start);
			final double[] dataRight = toArray(end, mCount - end);
			// Both slices must be read before fromArray clears the list.
			fromArray(dataLeft);
			push_back(dataRight);
		}
	}
		
	/**
	 * 자료 구조를 통째로 복사
	 * @param bl
	 */
	public void arrayCopy(final DoubleBlockedArrayList bl) {
		// Gives the target its own copy of every bucket and points its mLastBucket at its own
		// final copy, so later appends to either list do not affect the other.
		bl.clear();
		bl.mCount = this.mCount;
		bl.mCountInBucket = this.mCountInBucket;
		
		final int bucketCount = this.mDatas.size();
		bl.mDatas.ensureCapacity(bucketCount);
		for (int bucketIndex=0; bucketIndex<bucketCount; bucketIndex++) {
	    	// Copy Bucket
	    	double[] bucket = new double[DATA_BLOCK_SIZE];
	    	System.arraycopy(this.mDatas.get(bucketIndex),
	    			0,
	    			bucket,
	    			0,
	    			DATA_BLOCK_SIZE);
	        bl.mDatas.add(bucket);
	    }
		bl.mLastBucket = ( 0 < bucketCount ) ? bl.mDatas.get(bucketCount - 1) : null;
	}
	
	/**
	 * Narrows each value to float while iterating, which drops precision beyond float.
	 */
	public float[] toFloatArray() {
		final float[] arrayFloat = new float[size()];
    	
		int i=0;
		java.util.Iterator<Double> it = this.iterator();
		while ( it.hasNext() ) {
			arrayFloat[i++] = (float)it.next().doubleValue();
		}
		
    	return arrayFloat;
	}
	
	/**
	 * BlockedArrayList -> double[]
	 * @return
	 */
	public double[] toArray() {
		final double[] arrayFloat = new double[mCount];
    	
    	int arrayFloatIndex = 0;
    	
    	// 0번부터 마지막 버킷 전까지 복사.
    	final int lastBucketIndex = mDatas.size() - 1;
		// Buckets before the last are full and are copied whole; the last is copied only up to
		// mCountInBucket. With no buckets the loop is skipped and mLastBucket is null, which gives
		// an empty array.
		for (int bucketIndex=0; bucketIndex<lastBucketIndex; bucketIndex++) {
    		System.arraycopy(mDatas.get(bucketIndex),
    				0,
    				arrayFloat,
    				arrayFloatIndex,
    				DATA_BLOCK_SIZE);
    		arrayFloatIndex += DATA_BLOCK_SIZE;
    	}
		
		// 마지막 버킷에 들어있는 데이터가 있으면.
		if ( null != mLastBucket ) {
			System.arraycopy(mLastBucket, 0, arrayFloat, arrayFloatIndex, mCountInBucket);
		}
		
    	return arrayFloat;
	}
	
	/**
	 * 원하는 구간을 잘라서 double[] 만듬
	 * @param start
	 * @param iCount
	 * @return
	 */
	public double[] toArray(final int start, final int iCount) {
		// Out-of-range requests return null rather than throwing; a zero count within range
		// returns an empty array.
		if ( 0 > start || 0 > iCount || size() < start + iCount ) {
			return null;
		}
		
		if (0 == iCount) {
			return new double[0];
		}
		
		final double[] arr = new double[iCount];
		int arrIndex = 0;
		
		// The range iterator starts at the bucket that holds start, so earlier buckets are not
		// scanned.
		final java.util.Iterator<Double> it = iterator(start, start + iCount);
		while ( it.hasNext() ) {
			arr[arrIndex++] = it.next();
		}
		
		return arr;
	}
	
	/**
	 * float[] -> BlockedArrayList
	 * @param array
	 */
	public void fromFloatArray(final float array[]) {
		if ( null == array ) {
			return;
		}
		
		clear();
		
		// GEN DATABLOCK
		final int dataBlockCount = array.length/DATA_BLOCK_SIZE;
		// Each float is widened to double one at a time, since System.arraycopy cannot convert
		// element types.
		for (int bucketIndex=0; bucketIndex<dataBlockCount; bucketIndex++) {
    		double[] bucket = new double[DATA_BLOCK_SIZE];
    		for (int dataIndex=0; dataIndex<DATA_BLOCK_SIZE; dataIndex++) {
    			bucket[dataIndex] = array[bucketIndex*DATA_BLOCK_SIZE + dataIndex]; 
    		}
    		mDatas.add(bucket);
    	}
		
		// LAST BUCKET
		final int left = array.length % DATA_BLOCK_SIZE;
		// A partial tail becomes the last bucket. If the length is an exact multiple of the block
		// size, the final full bucket becomes the last bucket instead, and an empty array leaves
		// the state set by clear().
		if ( left > 0 ) {
    		double[] lastBucket = new double[DATA_BLOCK_SIZE];
    		for (int dataIndex=0; dataIndex<left; dataIndex++) {
    			lastBucket[dataIndex] = array[dataBlockCount*DATA_BLOCK_SIZE + dataIndex]; 
    		}
    		mDatas.add(lastBucket);
    		mLastBucket = lastBucket;
    		mCountInBucket = left;
		}
		else if ( 0 < dataBlockCount ) {
			mLastBucket = mDatas.get(dataBlockCount - 1);
			mCountInBucket = DATA_BLOCK_SIZE;
		}
		
		mCount = array.length;
	}
	
	/**
	 * double[] -> BlockedArrayList
	 * @param array
	 */
	public void fromArray(final double array[]) {
		if ( null == array ) {
			return;
		}
		
		clear();
		
		// GEN DATABLOCK
		final int dataBlockCount = array.length/DATA_BLOCK_SIZE;
		// Same layout as fromFloatArray but with block copies; 2500 values make two full buckets
		// and a last bucket holding 452.
		for (int bucketIndex=0; bucketIndex<dataBlockCount; bucketIndex++) {
    		double[] bucket = new double[DATA_BLOCK_SIZE];
    		System.arraycopy(array, bucketIndex*DATA_BLOCK_SIZE, bucket, 0, DATA_BLOCK_SIZE);
    		mDatas.add(bucket);
    	}
		
		// LAST BUCKET
		final int left = array.length % DATA_BLOCK_SIZE;
		if ( left > 0 ) {
    		double[] lastBucket = new double[DATA_BLOCK_SIZE];
    		System.arraycopy(array, dataBlockCount*DATA_BLOCK_SIZE, lastBucket, 0, left);
    		mDatas.add(lastBucket);
    		mLastBucket = lastBucket;
    		mCountInBucket = left;
		}
		else if ( 0 < dataBlockCount ) {
			mLastBucket = mDatas.get(dataBlockCount - 1);
			mCountInBucket = DATA_BLOCK_SIZE;
		}
		
		mCount = array.length;
	}
	
	public java.util.Iterator<Double> iterator() {
		return new Iterator(this);
	}
	
	public java.util.Iterator<Double> iterator(final int start, final int end) {
		return new Iterator(this, start, end);
	}
}
