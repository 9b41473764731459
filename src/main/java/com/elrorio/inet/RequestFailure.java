package com.elrorio.inet;

import com.elrorio.util.event.Request;

/**
 * Exception indicating that a request failed.
 */
public class RequestFailure extends Request.RequestException {

    /**
     * Creates a new instance of this class.
     *
     * @param command the request that failed.
     * @param message the error message.
     */
    public RequestFailure(Request command, String message) {
        super(command, message);
    }

}
