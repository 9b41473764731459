/*
 * Callback a handler implements to receive UpperArgCommand messages.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface UpperArgCommandVisitor extends EventHandler {

    void visit(UpperArgCommand command);
}
