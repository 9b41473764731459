package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link NoopCommand2} events.
 */
public interface CommandEventHandler extends EventHandler {
    /**
     * Called for each NoopCommand2 dispatched to this handler.
     */
    void onNoopCommand(NoopCommand2 event);
}
