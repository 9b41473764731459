/*
 * Lazy view of a base iterator that applies a function to each element as it is taken, so nothing
 * is computed ahead or cached. hasNext and remove go straight to the base, so remove deletes the
 * source element behind the last mapped value, if the base supports removal.
 */
package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryFunction;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class TransformIterator<A, R> implements Iterator<R> {

	public static <A, R> Iterator<R> adapt(final Iterator<? extends A> base, final UnaryFunction<? super A, ? extends R> function) {
		return new TransformIterator<A, R>(base, function);
	}

	public static <A, R> Iterator<R> iterator(final Collection<? extends A> collection, final UnaryFunction<? super A, ? extends R> function) {
		return adapt(collection.iterator(), function);
	}

	public static <A, R> Iterator<R> iterator(final Enumeration<A> enumeration, final UnaryFunction<? super A, ? extends R> function) {
		return adapt(EnumerationIterator.iterator(enumeration), function);
	}

	public static <A, R> Iterator<R> iterator(final A[] array, final UnaryFunction<? super A, ? extends R> function) {
		return adapt(ArrayIterator.iterator(array), function);
	}

	public TransformIterator(final Iterator<? extends A> base, final UnaryFunction<? super A, ? extends R> function) {
		this.base = base;
		this.function = function;
	}

	public boolean hasNext() {
		return base.hasNext();
	}

	public R next() {
		// The function runs once per call and its result is not kept, so a caller that needs the
		// value twice must hold on to it.
		return function.evaluate(base.next());
	}

	public void remove() {
		base.remove();
	}

	private final Iterator<? extends A> base;
	private final UnaryFunction<? super A, ? extends R> function;
}
