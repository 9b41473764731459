package com.elrorio.inet.mft.events;

/**
 * An event about one domain, named by the domain's name (empty for the server's own events).
 */
public abstract class DomainEventBase {

    public static int count;
    public static int flowState;

    private final String domainName;

    /**
     * Stored as given, with no null check of its own.
     */
    protected DomainEventBase(String domainName) {
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }
}
