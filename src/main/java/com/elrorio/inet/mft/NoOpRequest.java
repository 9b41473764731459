/*
 * Request whose accept runs the handler's process but always returns false. Its onNotHandled does
 * nothing rather than throwing.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NoOpRequest implements Request<NoOpHandler> {

    public boolean accept(NoOpHandler handler, EventContext context) throws RequestException {
        handler.process(this, context);
        return false;
    }

    public void onNotHandled() throws RequestException {
        // No Op
    }
}
