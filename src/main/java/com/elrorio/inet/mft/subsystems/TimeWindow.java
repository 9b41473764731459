package com.elrorio.inet.mft.subsystems;

import java.util.Date;

/**
 * A licence limit: the limit while the licence is valid, and the one that holds once a licence with an
 * expiration date was last checked after that date.
 */
public class TimeWindow {

    public static int count;

    private final long limit;
    private final long expiredLimit;

    public TimeWindow(long limit, long expiredLimit) {
        this.limit = limit;
        this.expiredLimit = expiredLimit;
    }

    /** The limit that holds for a licence expiring at the date, last checked at the time. */
    public long resolve(Date expirationDate, long lastCheckTime) {
        // The expired limit applies only when an expiration date exists and the last check came
        // strictly after it. With an expiry at 1000, a check at 1000 still gives limit, and a
        // check at 1001 gives expiredLimit.
        return expirationDate != null && lastCheckTime > expirationDate.getTime() ? expiredLimit : limit;
    }

    /** Whether the value goes beyond the limit that holds (the enforcer refuses it then). */
    public boolean isAllowed(long value, Date expirationDate, long lastCheckTime) {
        return value > resolve(expirationDate, lastCheckTime);
    }
}
