/*
 * Takes no inputs and collects a JmxServiceConfiguration from a
 * JmxServiceConfigurationRequestHandler through setConfiguration. accept reports true after the
 * handler returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class JmxServiceConfigurationRequest implements Request<JmxServiceConfigurationRequestHandler> {

    /**
     * Null until a handler sets it; setConfiguration rejects null, and a later call replaces the
     * earlier value.
     */
    private JmxServiceConfiguration configuration;


    public boolean accept(JmxServiceConfigurationRequestHandler handler, EventContext context) throws RequestException {
        
        handler.handle(this, context);

        return true;
    }


    public void onNotHandled() throws RequestException {

        throw new RequestNotHandledException(this);
    }


    public JmxServiceConfiguration getConfiguration() {

        return configuration;
    }


    public void setConfiguration(JmxServiceConfiguration configuration) {

        Assert.notNull(configuration);
        this.configuration = configuration;
    }
}
