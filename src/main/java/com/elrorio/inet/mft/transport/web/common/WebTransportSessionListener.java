/*
 * Disconnects the ConnectionContext stored in an HTTP session when that session is destroyed;
 * session creation needs no action.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ConnectionContext;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class WebTransportSessionListener implements HttpSessionListener {

    public void sessionCreated(HttpSessionEvent event) {
    }

    public void sessionDestroyed(HttpSessionEvent event) {
        // The attribute key is the ConnectionContext class name, so it must match the key used by
        // the code that stores the context.
        String contextKey = ConnectionContext.class.getName();
        HttpSession session = event.getSession();
        ConnectionContext connectionContext = (ConnectionContext) session.getAttribute(contextKey);
        if (connectionContext != null) {
            // The attribute is removed before the disconnect, so the session no longer refers to
            // the context while it shuts down.
            session.removeAttribute(contextKey);
            connectionContext.disconnect();
        }
    }
}
