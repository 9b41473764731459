package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Visitor callback that PathEntry.accept calls, passing itself.
 */
public interface PathEntryHandler extends EventHandler {
    void visit(PathEntry entry);
}
