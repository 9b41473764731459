package com.elrorio.inet.mft.subsystems.security.access;

/**
 * Counts the failed logins that follow each other, each within a timeout (milliseconds) of the last.
 */
public class AuthorizationLimit {

    private final int maxAttempts;
    private final long maxTimeout;
    private int attempts;
    private long lastAttemptTime;

    public AuthorizationLimit(int maxAttempts, long maxTimeout) {
        this.maxAttempts = maxAttempts;
        this.maxTimeout = maxTimeout;
    }

    public synchronized void incrementAttempts() {
        long now = System.currentTimeMillis();
        if (attempts > 0 && now - lastAttemptTime > maxTimeout) {
            attempts = 0;
        }
        attempts++;
        lastAttemptTime = now;
    }

    public synchronized boolean isExceeded() {
        return attempts >= maxAttempts;
    }

    public synchronized boolean isTimeoutExceeded() {
        return System.currentTimeMillis() - lastAttemptTime > maxTimeout;
    }
}
