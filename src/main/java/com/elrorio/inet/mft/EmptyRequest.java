/*
 * Request with no data. accept dispatches it to EmptyRequestHandler.process and returns true, and
 * onNotHandled raises RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class EmptyRequest implements Request<EmptyRequestHandler> {

    public boolean accept(EmptyRequestHandler handler, EventContext context) throws RequestException {
        handler.process(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
