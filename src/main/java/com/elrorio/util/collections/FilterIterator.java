/*
 * Lazy view of a base iterator that yields only the elements a predicate accepts. hasNext looks
 * ahead through setNext, pulling from the base until a match, caching it in next and setting
 * nextSet. next hands out that cached element and clears it. Because the lookahead advances the
 * base, remove is only allowed right after next and before any further lookahead, which canRemove
 * tracks.
 */
package com.elrorio.util.collections;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilterIterator<T> implements Iterator<T> {

	public static <T> Iterator<T> adapt(final Iterator<? extends T> base, final UnaryPredicate<? super T> predicate) {
		return new FilterIterator<T>(base, predicate);
	}

	public static <T> Iterator<T> iterator(final Collection<? extends T> collection, final UnaryPredicate<? super T> predicate) {
		return adapt(collection.iterator(), predicate);
	}

	public static <T> Iterator<T> iterator(final Enumeration<T> enumeration, final UnaryPredicate<? super T> predicate) {
		return adapt(EnumerationIterator.iterator(enumeration), predicate);
	}

	public static <T> Iterator<T> iterator(final T[] array, final UnaryPredicate<? super T> predicate) {
		return adapt(ArrayIterator.iterator(array), predicate);
	}

	public FilterIterator(Iterator<? extends T> base, UnaryPredicate<? super T> predicate) {
		this.base = base;
		this.predicate = predicate;
	}

	public boolean hasNext() {
		// A cached match answers at once without touching the base, so repeated hasNext calls
		// never skip elements.
		return nextSet || setNext();
	}

	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// Clearing nextSet makes the following hasNext look further ahead instead of returning
		// this element again.
		nextSet = false;
		canRemove = true;
		return getNext();
	}

	public void remove() {
		// After a lookahead the base already sits past the returned element, so removing then
		// would delete a different one. setNext clears canRemove to block that.
		Assert.isValidState(canRemove, removeStateMessage);
		base.remove();
		canRemove = false;
	}

	private T getNext() {
		final T res = next;
		// Clearing the field stops the iterator from keeping a reference to the element it handed
		// out.
		next = null;
		return res;
	}

	private boolean setNext() {
		// For base [1, 2, 3] and an even test, 1 is rejected and 2 is accepted, which ends the
		// loop. On the following call, 3 is rejected, the base runs out, next is cleared and false
		// is returned.
		while (base.hasNext() && !nextSet) {
			next = base.next();
			nextSet = predicate.evaluate(next);
		}
		canRemove = false;
		if (!nextSet) {
			next = null;
		}
		return nextSet;
	}

	private static final String removeStateMessage = decodeString(toKeyChars(""));

	private static char[] toKeyChars(String keyString) {
		char[] chars = keyString.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x72);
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
				i = 27;
				break;
			case 1:
				i = 11;
				break;
			case 2:
				i = 21;
				break;
			case 3:
				i = 27;
				break;
			default:
				i = 114;
				break;
			}
			cArray[pos] = (char)(c ^ i);
		}
		return new String(managed).intern();
	}

	private final Iterator<? extends T> base;
	private final UnaryPredicate<? super T> predicate;

	private T next;
	private boolean nextSet;
	private boolean canRemove;
}
