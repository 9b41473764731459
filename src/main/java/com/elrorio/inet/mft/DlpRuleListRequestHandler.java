/*
 * Callback that DlpRuleListRequest.accept invokes with the request and its EventContext.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DlpRuleListRequestHandler extends Request.RequestHandler {

    void handle(DlpRuleListRequest dlpRuleListRequest, EventContext context);
}
