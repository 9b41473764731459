/*
 * Receives a KeystoreRequest2 and its context; unlike the other request handlers, handle throws no
 * checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface KeystoreRequestHandler2 extends Request.RequestHandler {

    void handle(KeystoreRequest2 keystoresRequest, EventContext eventContext);

}
