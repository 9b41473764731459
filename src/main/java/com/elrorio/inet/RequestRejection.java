package com.elrorio.inet;

import com.elrorio.util.event.Request;

/**
 * Exception indicating that a request was rejected.
 */
public class RequestRejection extends Request.RequestException {

    /**
     * Creates a new instance
     *
     * @param command the request that was rejected.
     * @param message the error message.
     */
    public RequestRejection(Request command, String message) {
        super(command, message);
    }

}
