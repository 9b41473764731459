package com.elrorio.util;

import java.util.concurrent.Callable;

/**
 * Calls an operation up to a number of attempts, waiting the retry interval (milliseconds) after
 * each failure; the last failure is thrown.
 */
public class Attemptable<T> implements Callable<T> {

    private final Callable<T> operation;
    private final long retryInterval;
    private final int attempts;

    public Attemptable(Callable<T> operation, long retryInterval, int attempts) {
        Assert.notNull(operation);
        Assert.greaterOrEqual(retryInterval, 0L, "");
        Assert.greater(attempts, 0L, "");
        this.operation = operation;
        this.retryInterval = retryInterval;
        this.attempts = attempts;
    }

    public T call() throws Exception {
        for (int attempt = 1; ; attempt++) {
            try {
                return operation.call();
            } catch (Exception e) {
                // InterruptedException is never retried, so a cancelled caller stops at once.
                if (attempt >= attempts || e instanceof InterruptedException) {
                    throw e;
                }
            }
            // Reached only after a failure that will be retried. An interrupt during the pause
            // ends the loop with InterruptedException, not the last failure.
            Thread.sleep(retryInterval);
        }
    }
}
