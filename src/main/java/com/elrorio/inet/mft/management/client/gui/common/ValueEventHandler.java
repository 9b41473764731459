/*
 * Callback for receivers of ValueEvent, which calls handleValue during dispatch.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.event.EventHandler;

public interface ValueEventHandler extends EventHandler {
    void handleValue(ValueEvent event);
}
