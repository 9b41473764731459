/*
 * Callback receiving a ManagementAccessRequest; it declares no checked exception, unlike most
 * handlers in this package.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ManagementAccessRequestHandler extends Request.RequestHandler {

    void handle(ManagementAccessRequest request, EventContext context);
}
