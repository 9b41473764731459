package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link ValueCommand4} events.
 */
public interface SessionEventHandler2 extends EventHandler {
    /**
     * Called with each ValueCommand4 event this handler receives.
     */
    void runRequest(ValueCommand4 event);
}
