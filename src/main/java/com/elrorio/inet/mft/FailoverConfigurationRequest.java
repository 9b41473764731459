/*
 * Delivers a non-null FailoverServiceConfiguration, fixed at construction, to a
 * FailoverConfigurationRequestHandler. The request has no result field, so the handler only reads
 * from it. accept returns true after handle completes, and a request nobody handles raises
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class FailoverConfigurationRequest implements Request<FailoverConfigurationRequestHandler> {

    private final FailoverServiceConfiguration configuration;

    public FailoverConfigurationRequest(FailoverServiceConfiguration aConfiguration) {
        Assert.notNull(aConfiguration);
        configuration = aConfiguration;
    }

    public boolean accept(FailoverConfigurationRequestHandler aFailoverConfigurationRequestHandler, EventContext aEventContext)
        throws Request.RequestException {
        aFailoverConfigurationRequestHandler.handle(this, aEventContext);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }
}
