/*
 * Argument-free action. then() builds a Chain that runs the receiver and then the given action, so
 * a.then(b).then(c) runs a, b and c in that order.
 */
package com.elrorio.util.functor;

public abstract class Procedure {

    public abstract void evaluate();

    public Procedure then(Procedure other) {
        return new Chain(this, other);
    }

    public static class Chain extends Procedure {

        private final Procedure first;
        private final Procedure second;

        private Chain(Procedure first, Procedure second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void evaluate() {
            first.evaluate();
            second.evaluate();
        }
    }
}
