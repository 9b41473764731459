package com.elrorio.inet.ftp;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the session to cancel its running data transfer.
 */
public class TransferCancelEvent extends AbstractEvent {

    public TransferCancelEvent(EventContext context) {
        super(context);
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Runs every handler and then returns this, so the caller can inspect the event after sending.
     */
    public TransferCancelEvent send() {
        iterateHandlers();

        return this;
    }

    /**
     * Every handler reached must implement TransferCancelHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TransferCancelHandler)handler).handle7(this);
    }
}
