/*
 * Callback a handler implements to receive ValueCommand messages.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ValueCommandVisitor extends EventHandler {
    public void visit(ValueCommand command);
}
