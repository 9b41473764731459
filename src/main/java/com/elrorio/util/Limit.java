package com.elrorio.util;

/**
 * A count that may grow up to a maximum.
 */
public class Limit {

    private final long maximum;
    private long value;

    public Limit(long maximum) {
        Assert.greaterOrEqual(maximum, 0L, "");
        this.maximum = maximum;
    }

    /** The maximum. */
    public long getValue() {
        return maximum;
    }

    /** The count so far. */
    public long getCounter() {
        return value;
    }

    public void increment() {
        increment(1L);
    }

    public void increment(long amount) {
        // The amount is added unchecked, so a negative amount lowers the count.
        value += amount;
    }

    /** What is left up to the maximum, 0 once it is reached. */
    public long remained() {
        return Math.max(0L, maximum - value);
    }

    public boolean isExceeded() {
        // This is already true when the count equals the maximum, so a Limit of 0 is exceeded from
        // the start.
        return value >= maximum;
    }
}
