package com.elrorio.inet;

import com.elrorio.util.event.Request;

/**
 * Exception indicating that a connection was refused by the access rules of its address.
 */
public class ConnectionRejectedException extends RequestRejection {

    /**
     * Passes the rejected request and the reason text on to RequestRejection.
     */
    public ConnectionRejectedException(Request request, String message) {
        super(request, message);
    }
}
