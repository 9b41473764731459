package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link ParameterlessItem} events.
 */
public interface ParameterlessItemHandler extends EventHandler {
    /**
     * Called from ParameterlessItem.accept, which casts its handler to this type.
     */
    void handle(ParameterlessItem event);
}
