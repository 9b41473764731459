/*
 * Event raised with a connected manager subsystem, which must not be null; accept ignores the
 * context and calls the handler's typed method with this event.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public final class ManagerConnectedEvent implements Event<ManagerConnectedEvent.Handler> {

    private final ManagerSubsystem manager;

    public ManagerConnectedEvent(ManagerSubsystem manager) {
        Assert.notNull(manager);
        this.manager = manager;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this);
    }

    public ManagerSubsystem getManager() {
        return manager;
    }

    public interface Handler extends EventHandler {
        void handle(ManagerConnectedEvent managerConnectedEvent);
    }
}
