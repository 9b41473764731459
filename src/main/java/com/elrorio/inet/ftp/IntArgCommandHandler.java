/*
 * Event handler contract whose single visit method receives IntArgCommand replies.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface IntArgCommandHandler extends EventHandler {

   void visit(IntArgCommand result);
}
