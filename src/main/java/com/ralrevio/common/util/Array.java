package com.ralrevio.common.util;

import java.util.ArrayList;

/**
 * List whose element accessors return null instead of throwing when the requested index is out of range.
 **/
public class Array<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a new list containing the elements of the provided list.
	 */
	public Array(Array<T> list) {
		super(list);
	}

	//#############################################################################################
	
	public Array() {
		super();
	}

	//#############################################################################################
	
	/**
	 * Returns last element.
	 */
	public T getLast() {
		return getLast(0);
	}

	/**
	 * Returns an element with gap offset from the last element.<BR>
	 * Returns last element if gap = 0, penultimate element if gap = 1, ...etc. and null if
	 * provided gap is negative or not less than the size of the array.
	 */
	public T getLast(int gap) {
		int size = this.size();
		// A negative gap also yields null, because the computed index is then at least size and
		// get below range-checks it. With size 3, gap 1 reads index 1.
		return (size > gap) ? get(size-1-gap) : null;
	}
	
	/**
	 * Returns first element.
	 */
	public T getFirst() {
		return (size() > 0) ? get(0) : null;
	}

	/**
	 * Returns null if requested element has non-valid index (negative or not less than array size).
	 * @return element from the list or null if index is out of range
	 */
	@Override
	public T get(int index) {
		// Null means either an out-of-range index or a stored null element, and callers cannot
		// tell them apart.
		if (index >= 0 && index < size()) {
			return super.get(index);
		}
		
		return null;
	}
	
	//#############################################################################################
	
	public void addAll(T[] addressValues) {
		// Elements are appended in array order, and a null array throws.
		int length = addressValues.length;
		
		for (int i = 0; i < length; i++){
			add(addressValues[i]);
		}
	}
	
	//#############################################################################################
	
	public boolean hasElements() {
		return !isEmpty();
	}
	
	public boolean isNotEmpty() {
		return !isEmpty();
	}
}
