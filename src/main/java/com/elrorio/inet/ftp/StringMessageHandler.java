/*
 * Event handler receiving StringMessage through visit and TextArgCommand through handle.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface StringMessageHandler extends EventHandler {

   void visit(StringMessage result);

   void handle(TextArgCommand command);
}
