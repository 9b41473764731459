/*
 * Callback that KeyMapsEvent.accept invokes with the event being dispatched.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface KeyMapsEventHandler extends EventHandler {

    void handleEvent(KeyMapsEvent event);
}
