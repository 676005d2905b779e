package com.garmetra.core.util;

/**
 * An array of fixed capacity that allocates nothing once created. Elements are kept in order at
 * indexes 0..mCount-1.
 */
public class FixedSizeArray<T> {

	public int mCount;
	private final Object[] mContents;

	public FixedSizeArray(int capacity) {
		mContents = new Object[capacity];
		mCount = 0;
	}

	/**
	 * Ignored when the array is full.
	 */
	public void add(T object) {
		if (mCount < mContents.length) {
			mContents[mCount++] = object;
		}
	}

	@SuppressWarnings("unchecked")
	public T get(int index) {
		return (T) mContents[index];
	}

	/**
	 * The later elements move down by one, so the element after the removed one takes its index.
	 */
	public void remove(int index) {
		System.arraycopy(mContents, index + 1, mContents, index, mCount - index - 1);
		mContents[--mCount] = null;
	}

	/**
	 * Stable insertion sort by the elements' natural order. No sorted flag is kept, so every call
	 * sorts, whatever forceResort says.
	 */
	@SuppressWarnings("unchecked")
	public void sort(boolean forceResort) {
		for (int i = 1; i < mCount; i++) {
			Object current = mContents[i];
			int j = i - 1;
			while (j >= 0 && ((Comparable<Object>) mContents[j]).compareTo(current) > 0) {
				mContents[j + 1] = mContents[j];
				j--;
			}
			mContents[j + 1] = current;
		}
	}
}
