/*
 * Handler contract for ConfigurationListRequest; unlike several sibling handlers, handle declares
 * no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConfigurationListRequestHandler extends Request.RequestHandler {

    void handle(ConfigurationListRequest request, EventContext context);

}
