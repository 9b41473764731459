package com.elrorio.util;

/**
 * Hands out the numbers from a lower to an upper bound, one after the other, starting over after the
 * upper bound. MT-safe.
 */
public final class Sequence {

    private final Counter counter;

    public Sequence(long lowerBound, long upperBound) {
        counter = new Counter(lowerBound, upperBound, true);
    }

    /**
     * Synchronized so reading and advancing are one step; without it two callers could get the
     * same value.
     */
    public synchronized long nextValue() {
        long value = counter.getValue();
        counter.increment();
        return value;
    }
}
