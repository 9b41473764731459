/*
 * Callback for EmailConfigurationRequest, whose accept returns true once
 * visitEmailConfigurationRequest returns without throwing.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface EmailConfigurationRequestHandler extends Request.RequestHandler {

	void visitEmailConfigurationRequest(EmailConfigurationRequest emailconfigurationrequest, EventContext context) throws Request.RequestException;
}
