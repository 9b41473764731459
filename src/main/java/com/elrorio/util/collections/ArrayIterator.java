/*
 * Iterates over an array in index order, keeping a reference to the array and the index of the
 * last returned element. Removal is refused with UnsupportedOperationException.
 */
package com.elrorio.util.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator<T> implements Iterator<T> {

	public static <T> Iterator<T> iterator(final T[] array) {
		return new ArrayIterator<T>(array);
	}

	public ArrayIterator(T[] array) {
		this.array = array;
		// Starting at -1 lets the first next() step to index 0. For an empty array, hasNext
		// compares -1 with -1 and is false at once.
		this.index = -1;
	}

	public boolean hasNext() {
		// For length 3, indexes -1, 0 and 1 still leave elements; at 2 the last one has been
		// returned.
		return index < array.length - 1;
	}

	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		final T res = array[++index];
		return res;
	}

	public void remove() {
		throw new UnsupportedOperationException(removeMessage);
	}

	private static final String removeMessage = decodeString(toKeyChars(""));

	/**
	 * Only a one-character input is changed, by XOR with a fixed value; inputs of any other length
	 * pass through unchanged.
	 */
	private static char[] toKeyChars(String keyString) {
		char[] chars = keyString.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x2b);
		}
		return chars;
	}

	// XOR-decodes the characters with a repeating five-value key
	private static String decodeString(char[] managed) {
		int m = 0;
		for (int t = managed.length; m < t; m++) {
			char[] cArray = managed;
			int pos = m;
			char c = cArray[pos];
			int i = m % 5;
			switch (i) {
			case 0:
				i = 115;
				break;
			case 1:
				i = 67;
				break;
			case 2:
				i = 125;
				break;
			case 3:
				i = 7;
				break;
			default:
				i = 43;
				break;
			}
			cArray[pos] = (char)(c ^ i);
		}
		return new String(managed).intern();
	}

	private final T[] array;
	private int index;
}
