package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * An event of an FTP session, handed to each <code>FtpListener</code> through <code>accept</code>.
 */
public abstract class FtpEvent extends EventObject {
    /**
     * The source must not be null, since EventObject throws IllegalArgumentException for a null
     * source.
     */
    public FtpEvent(Object source) {
        super(source);
    }

    /**
     * Calls the listener's method for this kind of event.
     */
    public abstract void accept(FtpListener listener);
}
