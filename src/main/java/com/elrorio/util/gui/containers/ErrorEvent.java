/*
 * An event that carries a Throwable and a flag asking for a message box. fire delegates to
 * iterateHandlers, inherited from AbstractEvent. accept casts a handler to ErrorEvent.Handler and
 * passes it this event, so handlers reached this way must implement that interface.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ErrorEvent
    extends AbstractEvent {

    private final Throwable error;
    private final boolean showMessageBox;

    public static int errorCount;

    public ErrorEvent(EventContext context, Throwable error, boolean showMessageBox) {
        super(context);
        Assert.notNull(error);
        this.error = error;
        this.showMessageBox = showMessageBox;
    }

    public ErrorEvent(EventContext context, Throwable error) {
        // Defaults to not asking for a message box.
        this(context, error, false);
    }

    public Throwable getError() {
        return error;
    }

    public boolean isShowMessageBox() {
        return showMessageBox;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(ErrorEvent event);
    }
}
