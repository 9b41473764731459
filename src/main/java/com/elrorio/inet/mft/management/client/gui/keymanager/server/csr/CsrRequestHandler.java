package com.elrorio.inet.mft.management.client.gui.keymanager.server.csr;

import com.elrorio.util.event.EventHandler;

/**
 * Writes the certificate signing requests that are asked for.
 */
public interface CsrRequestHandler extends EventHandler {
    /**
     * Receives the event from accept(). Report the result through setHandled() or setFailure() on
     * the event.
     */
    void handle(CsrWriteEvent event);
}
