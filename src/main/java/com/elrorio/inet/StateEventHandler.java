/*
 * Event handler notified through onStateChanged with a ClientEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StateEventHandler extends EventHandler {
   void onStateChanged(ClientEvent event);
}
