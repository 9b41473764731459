/*
 * Event handler with a single callback for ArgumentCommand2 replies.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface DataMessageHandler extends EventHandler {
    void visit(ArgumentCommand2 reply);
}
