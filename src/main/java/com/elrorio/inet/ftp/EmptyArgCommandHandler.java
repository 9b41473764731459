/*
 * Event handler with a single callback for EmptyArgCommand replies.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface EmptyArgCommandHandler extends EventHandler {
    void visit(EmptyArgCommand reply);
}
