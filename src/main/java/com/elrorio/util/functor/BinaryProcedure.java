/*
 * Abstract action on a pair of values. then() links two actions into a Chain that runs the
 * receiver and then the argument on the same pair, so longer chains nest to the left.
 */
package com.elrorio.util.functor;

public abstract class BinaryProcedure<F, S> {

    public abstract void evaluate(F left, S right);

    public BinaryProcedure<F, S> then(BinaryProcedure<? super F, ? super S> right) {
        return new Chain<F, S>(this, right);
    }

    public static class Chain<T, U> extends BinaryProcedure<T, U> {

        private final BinaryProcedure<? super T, ? super U> first;
        private final BinaryProcedure<? super T, ? super U> second;

        /**
         * The constructor is private, so Chain instances come only from then().
         */
        private Chain(BinaryProcedure<? super T, ? super U> first, BinaryProcedure<? super T, ? super U> second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void evaluate(T left, U right) {
            first.evaluate(left, right);
            second.evaluate(left, right);
        }
    }
}
