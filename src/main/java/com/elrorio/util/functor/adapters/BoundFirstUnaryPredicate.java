package com.elrorio.util.functor.adapters;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.BinaryPredicate;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * A binary predicate with its first argument fixed: evaluate(x) is predicate.evaluate(first, x).
 */
public class BoundFirstUnaryPredicate<F, S> extends UnaryPredicate<S> {

    private final BinaryPredicate<? super F, ? super S> predicate;
    private final F first;

    /**
     * The predicate must be non-null. first may be null and is passed on as is.
     */
    public BoundFirstUnaryPredicate(BinaryPredicate<? super F, ? super S> predicate, F first) {
        Assert.notNull(predicate);
        this.predicate = predicate;
        this.first = first;
    }

    @Override
    public boolean evaluate(S second) {
        // The bound value always goes first and the argument second.
        return predicate.evaluate(first, second);
    }
}
