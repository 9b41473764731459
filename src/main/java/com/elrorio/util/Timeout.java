package com.elrorio.util;

/**
 * A span of milliseconds that starts when the timeout is made.
 */
public class Timeout {

    private final long value;
    private final long start;

    /**
     * value is in milliseconds and at least 0. The span starts here, not at first use.
     */
    public Timeout(long value) {
        Assert.greaterOrEqual(value, 0L, "");
        this.value = value;
        this.start = System.currentTimeMillis();
    }

    public long getValue() {
        return value;
    }

    /** The milliseconds left, 0 once exceeded. */
    public long remainedTime() {
        return Math.max(0L, start + value - System.currentTimeMillis());
    }

    public boolean isExceeded() {
        return remainedTime() == 0L;
    }

    public void waitUntilExceeded() throws InterruptedException {
        // Re-checks after each sleep and returns at once when nothing remains, as for a Timeout of
        // 0.
        for (long left = remainedTime(); left > 0; left = remainedTime()) {
            Thread.sleep(left);
        }
    }
}
