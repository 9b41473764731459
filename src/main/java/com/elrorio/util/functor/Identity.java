package com.elrorio.util.functor;

/**
 * The function that returns its argument.
 */
public class Identity<T> extends UnaryFunction<T, T> {

    /**
     * Each call returns a new instance; none is shared.
     */
    public static <T> Identity<T> instance() {
        return new Identity<T>();
    }

    @Override
    public T evaluate(T value) {
        return value;
    }
}
