/*
 * Callback that handlers bound for ServicePermissionEvent implement.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface ServicePermissionHandler extends EventHandler {
    public void handle(ServicePermissionEvent event);
}
