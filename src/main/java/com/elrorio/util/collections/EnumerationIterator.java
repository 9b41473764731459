/*
 * Adapts an Enumeration to the Iterator interface by forwarding hasNext and next to
 * hasMoreElements and nextElement. This lets FilterIterator and TransformIterator run over
 * enumerations. Removal is refused with UnsupportedOperationException, since an Enumeration has no
 * way to delete.
 */
package com.elrorio.util.collections;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterator<T> implements Iterator<T> {

	public static <T> Iterator<T> iterator(final Enumeration<T> enumeration) {
		return new EnumerationIterator<T>(enumeration);
	}

	public EnumerationIterator(Enumeration<T> base) {
		this.base = base;
	}

	public boolean hasNext() {
		return base.hasMoreElements();
	}

	public T next() {
		// There is no end check here. Past the end, the enumeration's nextElement decides what is
		// thrown, which under the Enumeration contract is NoSuchElementException.
		return base.nextElement();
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
			chars[0] = (char)(chars[0] ^ 0x57);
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
				i = 123;
				break;
			case 1:
				i = 66;
				break;
			case 2:
				i = 79;
				break;
			case 3:
				i = 122;
				break;
			default:
				i = 87;
				break;
			}
			cArray[pos] = (char)(c ^ i);
		}
		return new String(managed).intern();
	}

	private final Enumeration<T> base;
}
