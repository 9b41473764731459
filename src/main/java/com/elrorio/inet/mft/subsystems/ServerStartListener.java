/*
 * Applies the service's configured HTTP session lifetime to the web application's session manager
 * once Jetty reports the application started.
 */
package com.elrorio.inet.mft.subsystems;

import org.eclipse.jetty.server.SessionManager;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.webapp.WebAppContext;

class ServerStartListener extends NoOpLifeCycleListener {
    final JettyWebService service;

    ServerStartListener(JettyWebService service) {
        super(service, null);
        this.service = service;
    }

    @Override
    public void lifeCycleStarted(LifeCycle event) {
        applySessionTimeout((WebAppContext) event);
    }

    private void applySessionTimeout(WebAppContext webAppContext) {
        // The millisecond setting is truncated to whole seconds, as setMaxInactiveInterval
        // expects; for example, 90500 ms becomes 90.
        int configuredTimeout = (int)(service.configuration.getHttpSessionTtlMillis() / 1000L);
        SessionManager sessionManager = webAppContext.getSessionHandler().getSessionManager();
        sessionManager.setMaxInactiveInterval(configuredTimeout);
    }
}
