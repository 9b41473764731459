package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link ValidatedTextItem} events.
 */
public interface ListingEventHandler extends EventHandler {
    /**
     * Called once for each ValidatedTextItem dispatched to this handler.
     */
    void handle(ValidatedTextItem event);
}
