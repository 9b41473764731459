/*
 * Callback that receives ThemeRequest objects, each together with the event context of its
 * dispatch.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConnectionRequestHandler extends Request.RequestHandler {

    void handle(ThemeRequest themeRequest, EventContext eventContext) throws Request.RequestException;

}
