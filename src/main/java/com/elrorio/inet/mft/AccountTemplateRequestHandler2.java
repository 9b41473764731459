/*
 * Handler contract for AccountTemplateRequest2, whose accept calls handle and then reports the
 * request accepted; handle may throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 *
 * Handles requests carrying an {@link com.elrorio.inet.vfs.AccountTemplate} object.
 *
 */
public interface AccountTemplateRequestHandler2 extends Request.RequestHandler {

    void handle(AccountTemplateRequest2 request, EventContext context) throws Request.RequestException;

}
