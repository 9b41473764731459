/*
 * A status message event holding a non-null text and an int type, STATUS by default or INFO. fire
 * starts AbstractEvent's handler iteration, whose accept override casts each handler to Handler
 * and passes it this event.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StatusEvent extends AbstractEvent {

    public static final int STATUS = 1;
    public static final int INFO = 2;
    private final String status;
    private final int type;

    public StatusEvent(EventContext context, String status) {
        this(context, status, STATUS);
    }

    /**
     * The type is not checked against STATUS or INFO, so any int is stored.
     */
    public StatusEvent(EventContext context, String status, int type) {
        super(context);
        Assert.notNull(status);
        this.status = status;
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * A handler that is not a StatusEvent.Handler makes this cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StatusEvent evt);
    }
}
