/*
 * Pairs an EmailServiceConfiguration with a Properties object and delivers both to a Handler
 * through accept. Both are required non-null and are returned by reference. getDescriptor combines
 * the two into an EmailServiceDescriptor.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

public class EmailServiceConfigurationChangedEvent implements Event<EmailServiceConfigurationChangedEvent.Handler> {

    private final EmailServiceConfiguration configuration;
    private final Properties                properties;

    public EmailServiceConfigurationChangedEvent(EmailServiceConfiguration configuration, Properties properties) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    public EmailServiceDescriptor getDescriptor() {
        // A new descriptor is built on every call and nothing is cached, so two calls return
        // distinct instances made from the same configuration and properties.
        return new EmailServiceDescriptor(configuration, properties);
    }

    public static interface Handler extends EventHandler {

        void handle(EmailServiceConfigurationChangedEvent event, EventContext ctx);

    }

}
