package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link ArgumentCommand3} events.
 */
public interface ImportPublicKeyEvent extends EventHandler {
    void visitArgument(ArgumentCommand3 event);
}
