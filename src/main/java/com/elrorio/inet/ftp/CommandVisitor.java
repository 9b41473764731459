/*
 * Callback a handler implements to receive SingleStringCommand messages.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface CommandVisitor extends EventHandler {

    void visit(SingleStringCommand command);
}
