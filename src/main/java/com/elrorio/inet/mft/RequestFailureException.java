/*
 * Request exception that carries the failing request and a message, passing both unchanged to
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

public class RequestFailureException extends Request.RequestException {

    public RequestFailureException(Request request,  String msg) {
        super(request, msg);
    }

}
