/*
 * Callback that receives a SessionEvent when SessionEvent.accept dispatches it.
 */
package com.elrorio.inet.ftp.session;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public interface SessionEventHandler extends Event.EventHandler {

  void onSession(SessionEvent event, EventContext context);

}
