/*
 * Callback for an EmailSettingsRequest with its context; it declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface EmailSettingsRequestHandler extends Request.RequestHandler {

    void visitEmailSettingsRequest(EmailSettingsRequest request, EventContext context);
}
