package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEventHandler extends EventHandler {

    /**
     * Visits the specified command.
     *
     * @param command command to be visited.
     */
    public void visitConnection(NamedArgEvent command);

}
