package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Answers a {@link DataConnectorEvent} with the session's data connector.
 */
public interface DataConnectorListener extends EventHandler {
    /**
     * Called with each DataConnectorEvent, to answer it with the data connector.
     */
    void handle(DataConnectorEvent event);
}
