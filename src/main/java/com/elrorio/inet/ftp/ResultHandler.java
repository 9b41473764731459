/*
 * Event handler contract whose single visit method receives EmptyMessage replies.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ResultHandler extends EventHandler {

   void visit(EmptyMessage result);
}
