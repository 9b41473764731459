package com.elrorio.util.functor;

/**
 * True when the two arguments are equal (both null included).
 */
public class Equal<F, S> extends BinaryPredicate<F, S> {

    @Override
    public boolean evaluate(F first, S second) {
        // A null first matches only null; otherwise first's equals decides.
        return first == null ? second == null : first.equals(second);
    }
}
