/*
 * Wraps a LogRecord as an event that dispatch passes to LogRecordHandler instances via
 * iterateHandlers.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LogRecordEvent extends AbstractEvent {

    public LogRecordEvent(EventContext ctx, LogRecord record) {
        super(ctx);
        Assert.notNull(record);
        this.record = record;
    }

    private final LogRecord record;

    public LogRecord getRecord() {
        return record;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Unlike AccountEvent.dispatch, no assertHandled follows, so an event nobody marks handled is
     * still returned without error.
     */
    public LogRecordEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Handlers of any other type fail this cast with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((LogRecordHandler)handler).handle(this);
    }
}
