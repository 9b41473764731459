/*
 * Callback through which an event handler receives parsed TransportAddressItem events.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface PortCommandHandler extends EventHandler {

    void handlePortCommand(TransportAddressItem item);
}
