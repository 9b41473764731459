/*
 * Event carrying a new web configuration together with its resource property sets and logo bytes;
 * handlers receive it through accept, which calls back Handler.handle. All three values must be
 * non-null, which the constructor checks before storing each one. getDescriptor bundles the same
 * three values into a WebServiceDescriptor.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class WebServiceConfigurationChangedEvent implements Event<WebServiceConfigurationChangedEvent.Handler> {


    private final WebConfiguration configuration;
    /**
     * Both arrays are stored and returned by reference, so a caller that writes into the array
     * from getResources or getLogo changes what later handlers of this event see.
     */
    private final TaggedProperties[] resources;
    private final byte[] logo;

    public WebServiceConfigurationChangedEvent(WebConfiguration configuration, TaggedProperties[] resources, byte[] logo) {
        Assert.notNull(configuration);
        this.configuration = configuration;

        Assert.notNull(resources);
        this.resources = resources;

        Assert.notNull(logo);
        this.logo = logo;
    }

    @Override
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getResources() {
        return resources;
    }

    public byte[] getLogo() {
        return logo;
    }

    /**
     * A new descriptor is built on every call from the stored fields, so two calls return distinct
     * objects.
     */
    public WebServiceDescriptor getDescriptor() {
        return new WebServiceDescriptor(configuration, resources, logo);
    }

    public interface Handler extends Event.EventHandler {

        void handle(WebServiceConfigurationChangedEvent event, EventContext context);

    }



}
