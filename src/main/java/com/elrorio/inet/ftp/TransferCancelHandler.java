package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link TransferCancelEvent}s.
 */
public interface TransferCancelHandler extends EventHandler {
    /**
     * Invoked once per handler when TransferCancelEvent.send iterates them.
     */
    void handle7(TransferCancelEvent event);
}
