package com.elrorio.inet.mft.transport.web.tokens;

/**
 * The automatic logout settings of a web session: the idle time after which the page logs out and
 * the time the user has to cancel that logout (both in the units of AutoLogoutTimeout).
 */
public class AutoLogoutToken implements Token {

    /**
     * Both values are kept exactly as given. No range check is made here.
     */
    private final long timeout;
    private final long cancelTimeout;

    public AutoLogoutToken(long timeout, long cancelTimeout) {
        this.timeout = timeout;
        this.cancelTimeout = cancelTimeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }
}
