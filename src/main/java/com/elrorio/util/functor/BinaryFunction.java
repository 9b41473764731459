package com.elrorio.util.functor;

/**
 * A function of two arguments.
 */
public abstract class BinaryFunction<F, S, R> {

    /**
     * Subclasses decide both the result and how null arguments are treated.
     */
    public abstract R evaluate(F first, S second);
}
