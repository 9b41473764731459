/*
 * Visitor callback that DatedPathEntry.accept calls, passing itself.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface DatedEntryHandler extends EventHandler {
    void visit(DatedPathEntry entry);
}
