/*
 * Event handler contract whose single visit method receives RangeCommand replies.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface EntryHandler extends EventHandler {

   void visit(RangeCommand result);
}
