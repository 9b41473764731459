/*
 * Callback a handler implements to receive RenameCommand messages.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface RenameCommandVisitor extends EventHandler {

    void visit(RenameCommand command);
}
