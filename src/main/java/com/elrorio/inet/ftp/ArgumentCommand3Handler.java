package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link ArgumentCommand3} events.
 */
public interface ArgumentCommand3Handler extends EventHandler {
    /**
     * Called with each ArgumentCommand3 event sent to this handler.
     */
    void visitArgument(ArgumentCommand3 event);
}
