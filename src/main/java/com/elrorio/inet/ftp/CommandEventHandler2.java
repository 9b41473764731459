package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface CommandEventHandler2 extends EventHandler {

    /**
     * Visits the specified command.
     *
     * @param command command to be visited.
     */
    public void visitCommand(StringArgEvent command);

}
