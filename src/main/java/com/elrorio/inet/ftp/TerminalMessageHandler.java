package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler with a single callback for NoParametersEntry replies.
 */
public interface TerminalMessageHandler extends EventHandler {
    void visit(NoParametersEntry reply);
}
