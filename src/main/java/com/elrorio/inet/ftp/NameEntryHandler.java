package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Visitor interface that receives a ParameterCommand through visit.
 */
public interface NameEntryHandler extends EventHandler {
    void visit(ParameterCommand command);
}
