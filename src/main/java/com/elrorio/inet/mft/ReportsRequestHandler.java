/*
 * Callback contract through which a handler receives a ReportsRequest; unlike the sibling
 * handlers, it declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ReportsRequestHandler
        extends Request.RequestHandler {

    public void handle(ReportsRequest what, EventContext cxt);

}
