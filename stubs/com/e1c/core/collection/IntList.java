/*
 * Replacement of the maker's base library com.e1c.core.collection: only the members this project
 * calls. A growable list of ints over an array that data gives out directly.
 */
package com.e1c.core.collection;

import java.util.Arrays;

public class IntList {

	private int[] data;
	private int size;

	public IntList() {
		this(8);
	}

	public IntList(int capacity) {
		data = new int[Math.max(capacity, 1)];
	}

	public void add(int value) {
		if (size == data.length)
			data = Arrays.copyOf(data, size * 2);
		data[size++] = value;
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	/** The backing array; only the first size() elements are in use. */
	public int[] data() {
		return data;
	}
}
