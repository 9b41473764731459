/*
 * Callback for WebThemeRequest; WebThemeRequest.accept returns its boolean result unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface WebThemeRequestHandler extends Request.RequestHandler {
    public boolean handle(WebThemeRequest request, EventContext context);
}
