package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface TaskEventHandler extends EventHandler {

    /**
     * Visits the specified event.
     *
     * @param taskEvent event to be visited.
     */
    void visitSession(PathCommand taskEvent);


}
