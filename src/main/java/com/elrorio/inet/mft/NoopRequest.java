/*
 * Carries no data. accept calls handleNoopRequest on a ValueHandler and returns false, and
 * onNotHandled does nothing, so it throws no exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NoopRequest implements Request<ValueHandler> {


    public boolean accept(ValueHandler handler, EventContext context) throws RequestException {

        handler.handleNoopRequest(this, context);

        return false;
    }


    public void onNotHandled() throws RequestException {

    }
}
