/*
 * Function object that turns a collection into a new list of the elements its stored predicate
 * accepts, by calling Algorithms.copyIf on each evaluation. The no-argument constructor stores
 * UnaryPredicate.True as the predicate.
 */
package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;
import java.util.List;

public class CopyCollectionIf<T> extends UnaryFunction<Collection<T>, List<T>> {

    public CopyCollectionIf(final UnaryPredicate<? super T> predicate) {
        this.predicate = predicate;
    }

    public CopyCollectionIf() {
        this(new UnaryPredicate.True());
    }

    @Override
    public List<T> evaluate(Collection<T> collection) {
        return Algorithms.copyIf(collection, predicate);
    }

    private final UnaryPredicate<? super T> predicate;
}
