/*
 * Wraps a non-null DocumentViewerConfiguration and hands itself to a Handler through accept. The
 * configuration is held and returned by reference, so a handler sees that object's state as it is
 * at the time of the call.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class DocumentViewerConfigurationChangedEvent implements Event<DocumentViewerConfigurationChangedEvent.Handler> {

    private final DocumentViewerConfiguration configuration;

    public DocumentViewerConfigurationChangedEvent(DocumentViewerConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public DocumentViewerConfiguration getConfiguration() {
        return configuration;
    }

    public static interface Handler extends EventHandler {

        void handle(DocumentViewerConfigurationChangedEvent event, EventContext ctx);

    }

}
