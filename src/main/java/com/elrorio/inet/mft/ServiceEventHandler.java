/*
 * Handler contract for a CountEvent delivered through the event framework.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler extends EventHandler {

   void handleEvent(CountEvent event);
}
