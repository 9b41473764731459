/*
 * Handler contract with two handle overloads, one for IPAccessRulesRequest and one for
 * IPAccessRulesRequest2; Java picks the overload from the argument's static type.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface IPAccessRulesRequestHandler extends Request.RequestHandler {

    void handle(IPAccessRulesRequest request, EventContext context) throws Request.RequestException;

    void handle(IPAccessRulesRequest2 IPAccessRulesRequest, EventContext eventContext) throws Request.RequestException;

}
