/*
 * Callback that WebThemeRequest.accept invokes. A normal return makes accept report true, and a
 * RequestException propagates to the caller.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface WebThemeRequestHandler extends Request.RequestHandler {

    void handle(WebThemeRequest webThemeRequest, EventContext context) throws Request.RequestException;
}
