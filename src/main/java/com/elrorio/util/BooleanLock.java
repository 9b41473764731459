package com.elrorio.util;

/**
 * A boolean that threads can wait for. The waits without a timeout return early, keeping the
 * thread's interrupt flag, when the thread is interrupted.
 */
public class BooleanLock {

    private boolean value;

    public BooleanLock(boolean value) {
        this.value = value;
    }

    public synchronized void setValue(boolean value) {
        this.value = value;
        // Wakes every waiter, both those waiting for true and those waiting for false.
        notifyAll();
    }

    public synchronized boolean isTrue() {
        return value;
    }

    public synchronized boolean isFalse() {
        return !value;
    }

    public void waitUntilTrue() {
        waitUntil(true, 0L);
    }

    public void waitUntilFalse() {
        waitUntil(false, 0L);
    }

    /** Waits at most timeout milliseconds; returns whether the value was reached. */
    public boolean waitUntilTrue(long timeout) {
        return waitUntil(true, timeout);
    }

    public boolean waitUntilFalse(long timeout) {
        return waitUntil(false, timeout);
    }

    private synchronized boolean waitUntil(boolean expected, long timeout) {
        // The deadline is fixed once, so wakeups that do not reach the value do not extend the
        // wait.
        long end = System.currentTimeMillis() + timeout;
        try {
            while (value != expected) {
                // A timeout of 0 or less gives wait(0), which waits without limit.
                long left = timeout > 0 ? end - System.currentTimeMillis() : 0L;
                if (timeout > 0 && left <= 0) {
                    break;
                }
                // The loop re-checks the value after each wakeup, so spurious wakeups and other
                // changes are harmless.
                wait(left);
            }
        } catch (InterruptedException e) {
            // Keeps the interrupt flag and returns whatever the value is at that moment.
            Thread.currentThread().interrupt();
        }
        return value == expected;
    }
}
