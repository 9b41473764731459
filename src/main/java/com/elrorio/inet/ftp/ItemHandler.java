/*
 * Event handler contract whose single visit method receives StringArgCommand replies.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ItemHandler extends EventHandler {

   void visit(StringArgCommand result);
}
