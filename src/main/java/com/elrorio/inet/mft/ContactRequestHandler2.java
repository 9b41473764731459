/*
 * Handler for ContactRequest2. Because handle returns nothing, ContactRequest2.accept reports true
 * whenever handle returns without throwing.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ContactRequestHandler2 extends Request.RequestHandler {

    void handle(ContactRequest2 nvRequest2, EventContext context) throws Request.RequestException;

}
