/*
 * Callback for receivers of TransportEvent. TransportEvent.accept casts each visited handler to
 * this type and calls onTransportEvent.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.util.event.EventHandler;

public interface TransportEventHandler extends EventHandler {
    void onTransportEvent(TransportEvent event);
}
