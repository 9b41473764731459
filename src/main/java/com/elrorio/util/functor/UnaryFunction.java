/*
 * Abstract one-argument function with composition. then() builds a Chain that feeds the receiver's
 * result into the next function. Constant ignores its argument. Evaluator reverses the roles by
 * applying a stored argument to whatever function it is given.
 */
package com.elrorio.util.functor;

public abstract class UnaryFunction<V, R> {

    public static int loopBreakFlag;

    public static <T, U> Constant<T, U> constant(U value) {
        return new Constant<T, U>(value);
    }

    public abstract R evaluate(V value);

    public <U> UnaryFunction<V, U> then(UnaryFunction<? super R, ? extends U> other) {
        return new Chain<V, R, U>(this, other);
    }

    public static class Chain<T, R, U> extends UnaryFunction<T, U> {

        private final UnaryFunction<? super T, ? extends R> first;
        private final UnaryFunction<? super R, ? extends U> second;

        private Chain(UnaryFunction<? super T, ? extends R> first, UnaryFunction<? super R, ? extends U> second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public U evaluate(T value) {
            // f.then(g).evaluate(x) computes g(f(x)). f always runs first, and its result must fit
            // g's parameter type.
            return second.evaluate(first.evaluate(value));
        }
    }

    public static class Constant<T, U> extends UnaryFunction<T, U> {

        private final U value;

        public Constant(U value) {
            this.value = value;
        }

        @Override
        public U evaluate(T value) {
            return this.value;
        }
    }

    public static class Evaluator<V, R> extends UnaryFunction<UnaryFunction<V, R>, R> {

        private final V argument;

        public Evaluator(V argument) {
            this.argument = argument;
        }

        /**
         * For example, an Evaluator holding 3, applied to a function that doubles its input,
         * returns 6.
         */
        @Override
        public R evaluate(UnaryFunction<V, R> other) {
            return other.evaluate(argument);
        }
    }
}
