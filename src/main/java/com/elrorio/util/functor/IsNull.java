package com.elrorio.util.functor;

/**
 * True for null.
 */
public class IsNull<T> extends UnaryPredicate<T> {

    @Override
    public boolean evaluate(T value) {
        // Any non-null value, including zero or an empty string, gives false.
        return value == null;
    }
}
