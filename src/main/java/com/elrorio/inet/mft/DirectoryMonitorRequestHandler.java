/*
 * Handler contract for a DirectoryMonitorRequest, called from its accept method; it may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DirectoryMonitorRequestHandler extends Request.RequestHandler {

   void handle(DirectoryMonitorRequest request, EventContext context) throws Request.RequestException;
}
