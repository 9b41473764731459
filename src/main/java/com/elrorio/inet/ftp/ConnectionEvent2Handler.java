package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.util.event.EventHandler;

/**
 * Handles the events of a control connection.
 */
public interface ConnectionEvent2Handler extends EventHandler {
    /**
     * Called for each connection event dispatched to this handler.
     */
    void handleConnectionEvent(ConnectionEvent2 event);
}
