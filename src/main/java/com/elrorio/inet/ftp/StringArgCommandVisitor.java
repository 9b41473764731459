/*
 * Callback a handler implements to receive StringArgCommand2 messages.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface StringArgCommandVisitor extends EventHandler {
    public void visit(StringArgCommand2 command);
}
