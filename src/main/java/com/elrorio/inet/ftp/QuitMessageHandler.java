/*
 * Event handler contract whose single visit method receives QuitMessage2 replies.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface QuitMessageHandler extends EventHandler {

   void visit(QuitMessage2 result);
}
