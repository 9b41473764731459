/*
 * Callback that handlers bound for ServiceSelectEvent implement.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface ServiceSelectHandler extends EventHandler {
    public void handle(ServiceSelectEvent event);
}
