package com.elrorio.util;

/**
 * Two values held together (see {@link Three} for three).
 */
public final class Pair<F, S> {
    /**
     * Public and mutable: the getters and setters reach the same fields, and nothing checks for
     * null.
     */
    public F first;
    public S second;

    public static <F, S> Pair<F, S> pair(F first, S second) {
        return new Pair<F, S>(first, second);
    }

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public S getSecond() {
        return second;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    @Override
    public String toString() {
        // A pair of "a" and 1 prints as {a, 1}.
        return "{" + first + ", " + second + '}';
    }
}
