/*
 * Handler contract that receives a ServerLicenseRequest to fill; its handle method declares no
 * checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ServerLicenseRequestHandler extends Request.RequestHandler {

   void handle(ServerLicenseRequest request, EventContext context);
}
