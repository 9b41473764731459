/*
 * Function object that drains an iterator into a new list of the elements its stored predicate
 * accepts, via Algorithms.copyIf. The no-argument constructor uses UnaryPredicate.True. The
 * iterator is spent after evaluate.
 */
package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Iterator;
import java.util.List;

public class CopyIteratorIf<T> extends UnaryFunction<Iterator<T>, List<T>> {

    public CopyIteratorIf(final UnaryPredicate<? super T> predicate) {
        this.predicate = predicate;
    }

    public CopyIteratorIf() {
        this(new UnaryPredicate.True());
    }

    @Override
    public List<T> evaluate(Iterator<T> iterator) {
        return Algorithms.copyIf(iterator, predicate);
    }

    private final UnaryPredicate<? super T> predicate;
}
