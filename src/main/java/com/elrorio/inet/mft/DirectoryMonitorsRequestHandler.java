package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 *
 * Handles requests which load {@link com.elrorio.inet.mft.monitor.DirectoryMonitor} objects.
 *
 */
public interface DirectoryMonitorsRequestHandler extends Request.RequestHandler {

    void handle(DirectoryMonitorsRequest request, EventContext context);

}
