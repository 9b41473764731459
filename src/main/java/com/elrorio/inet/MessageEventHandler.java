package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Receives SimpleEvent instances through handle.
 */
public interface MessageEventHandler extends EventHandler {

    void handle(SimpleEvent event);
}
