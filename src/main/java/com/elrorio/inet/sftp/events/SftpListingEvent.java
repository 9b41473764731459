package com.elrorio.inet.sftp.events;

import java.util.Enumeration;

/**
 * Sent with the names of a remote directory listing.
 */
public class SftpListingEvent extends SftpEvent {

    /**
     * Held as given, not copied. An Enumeration is walked once, so later listeners may find it
     * exhausted.
     */
    private final Enumeration listing;

    public SftpListingEvent(Object source, Enumeration listing) {
        super(source);
        this.listing = listing;
    }

    public Enumeration getListing() {
        return listing;
    }

    public void acceptListener(SftpListener listener) {
        listener.listing(this);
    }
}
