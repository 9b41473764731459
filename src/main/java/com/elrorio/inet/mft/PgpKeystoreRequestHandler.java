/*
 * Callback that PgpKeystoreRequest2.accept invokes with the request and its EventContext; it may
 * throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface PgpKeystoreRequestHandler extends Request.RequestHandler {

    void handle(PgpKeystoreRequest2 request, EventContext context) throws Request.RequestException;
}
