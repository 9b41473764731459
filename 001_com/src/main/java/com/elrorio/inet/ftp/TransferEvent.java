package com.elrorio.inet.ftp;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TransferEvent extends AbstractEvent {

    public TransferEvent(EventContext context) {
        super(context);
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public TransferEvent fire() {
        iterateHandlers();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventHandler)handler).handle(this);
    }
}
