package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Visitor interface that receives a NoArgumentCommandTwo through visit.
 */
public interface MarkerEventHandler extends EventHandler {
    void visit(NoArgumentCommandTwo noArgumentCommandTwo);
}
