/*
 * Event handler notified through onStatusChanged with a ResponseEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {
   void onStatusChanged(ResponseEvent event);
}
