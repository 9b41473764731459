/*
 * Callback a handler implements to receive ScopedCommand messages.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ScopedCommandVisitor extends EventHandler {
    public void visit(ScopedCommand command);
}
