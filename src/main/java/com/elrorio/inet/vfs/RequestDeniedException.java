/*
 * Request.RequestException subclass built from the request and a message; it adds nothing else.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Request;

public class RequestDeniedException extends Request.RequestException {

    public RequestDeniedException(Request request, String message) {
        super(request, message);
    }
}
