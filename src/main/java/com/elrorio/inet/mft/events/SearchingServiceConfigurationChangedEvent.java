/*
 * Announces a changed searching service configuration. The configuration is passed to
 * Assert.notNull before being stored, getConfiguration returns that reference, and accept
 * dispatches the event with its context to the Handler's handle method.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class SearchingServiceConfigurationChangedEvent implements Event<SearchingServiceConfigurationChangedEvent.Handler> {

    private final SearchingServiceConfiguration configuration;

    public SearchingServiceConfigurationChangedEvent(SearchingServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    public interface Handler extends Event.EventHandler {

        void handle(SearchingServiceConfigurationChangedEvent event, EventContext context);
    }
}
