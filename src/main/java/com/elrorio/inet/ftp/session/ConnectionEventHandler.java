/*
 * Callback that receives a ConnectionEvent when ConnectionEvent.accept dispatches it.
 */
package com.elrorio.inet.ftp.session;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public interface ConnectionEventHandler extends Event.EventHandler {

  void onConnection(ConnectionEvent event, EventContext context);

}
