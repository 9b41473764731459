package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link PathItem} events.
 */
public interface PathItemHandler extends EventHandler {
    /**
     * Invoked by PathItem.accept after the handler is cast to this type.
     */
    void handle(PathItem event);
}
