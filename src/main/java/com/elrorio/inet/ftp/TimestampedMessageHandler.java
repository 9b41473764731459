/*
 * Event handler with a single callback for PathDateEntry replies.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface TimestampedMessageHandler extends EventHandler {
    void visit(PathDateEntry reply);
}
