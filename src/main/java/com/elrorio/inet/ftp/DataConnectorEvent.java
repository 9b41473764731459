/*
 * Lets listeners supply a DataConnector: fire calls iterateHandlers and then assertHandled, and
 * accept casts each handler to DataConnectorListener. Only setValue marks the event handled, so a
 * listener is expected to store a non-null connector through it before fire returns.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class DataConnectorEvent extends AbstractEvent {

    private DataConnector value;

    public DataConnectorEvent(EventContext context) {
        super(context);
    }

    public DataConnector getValue() {
        return value;
    }

    public void setValue(DataConnector value) {
        Assert.notNull(value);

        this.value = value;
        setHandled();
    }

    public DataConnectorEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DataConnectorListener)handler).handle(this);
    }
}
