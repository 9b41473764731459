/*
 * A Request.RequestException built from the failed Request and a message, both passed straight to
 * the superclass.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Request;

public class RequestFailedException extends Request.RequestException {

    public RequestFailedException(Request request, String message) {
        super(request, message);
    }

}
