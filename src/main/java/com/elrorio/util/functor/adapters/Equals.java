package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.UnaryPredicate;

/**
 * True for the values equal to a given one.
 */
public class Equals<T> extends UnaryPredicate<T> {

    private final Object value;

    public Equals(Object value) {
        this.value = value;
    }

    @Override
    public boolean evaluate(T other) {
        // Null matches only null; otherwise the stored value's equals decides.
        return value == null ? other == null : value.equals(other);
    }
}
