package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Interface for object that handles transfer events.
 *
 * @see ProtocolEvent
 */
public interface TransferEventHandler extends EventHandler {

    void handle(ProtocolEvent event);

}
