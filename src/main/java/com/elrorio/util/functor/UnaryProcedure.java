/*
 * One-argument action. then() returns a Chain that passes the same value first to the receiver and
 * then to the given action. An exception thrown by the first stops the second.
 */
package com.elrorio.util.functor;

public abstract class UnaryProcedure<V> {

    public abstract void evaluate(V value);

    public UnaryProcedure<V> then(UnaryProcedure<? super V> other) {
        return new Chain<V>(this, other);
    }

    public static class Chain<T> extends UnaryProcedure<T> {

        private final UnaryProcedure<? super T> first;
        private final UnaryProcedure<? super T> second;

        private Chain(UnaryProcedure<? super T> first, UnaryProcedure<? super T> second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void evaluate(T value) {
            first.evaluate(value);
            second.evaluate(value);
        }
    }

    public static boolean toggleFlag;
}
