package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link ClearCommand} events.
 */
public interface TransferEventHandler2 extends EventHandler {
    /**
     * Receives each ClearCommand event dispatched to this handler.
     */
    void onClearCommand(ClearCommand event);
}
