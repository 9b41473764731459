/*
 * Announces a replaced management access service configuration. The constructor passes the
 * configuration to Assert.notNull before storing it, getConfiguration returns that same reference,
 * and accept forwards the event with its context to the Handler's handle method.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class ManagementAccessServiceConfigurationChangedEvent implements Event<ManagementAccessServiceConfigurationChangedEvent.Handler> {

    private final ManagementAccessServiceConfiguration configuration;

    public ManagementAccessServiceConfigurationChangedEvent(ManagementAccessServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public ManagementAccessServiceConfiguration getConfiguration() {
        return configuration;
    }

    public interface Handler extends Event.EventHandler {
        void handle(ManagementAccessServiceConfigurationChangedEvent event, EventContext context);
    }
}
