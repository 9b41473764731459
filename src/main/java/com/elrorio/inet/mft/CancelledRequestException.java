/*
 * Request exception that only records the given request, through the superclass constructor.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

public class CancelledRequestException extends Request.RequestException {

    public CancelledRequestException(Request request) {
        super(request);
    }
}
