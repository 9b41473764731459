package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link RangeItem} events.
 */
public interface RangeItemHandler extends EventHandler {
    /**
     * Invoked by RangeItem.accept after the handler is cast to this type.
     */
    void handle(RangeItem event);
}
