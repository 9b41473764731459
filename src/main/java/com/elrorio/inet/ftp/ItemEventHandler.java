/*
 * Visitor interface that receives a NoArgumentCommand through visit.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ItemEventHandler extends EventHandler {
    void visit(NoArgumentCommand noArgumentCommand);
}
