package com.elrorio.inet.ftp;

import java.util.Enumeration;

/**
 * Fired when a directory listing has been read; holds its <code>FtpFile</code> entries.
 */
public class FtpListingEvent extends FtpEvent {
    /**
     * Single-pass enumeration of FtpFile entries. Every listener reads the same cursor, so one
     * that drains it leaves nothing for the listeners after it.
     */
    private final Enumeration listing;

    public FtpListingEvent(Object source, Enumeration listing) {
        super(source);
        this.listing = listing;
    }

    public Enumeration getListing() {
        return listing;
    }

    @Override
    public void accept(FtpListener listener) {
        if (listener != null) {
            listener.listing(this);
        }
    }
}
