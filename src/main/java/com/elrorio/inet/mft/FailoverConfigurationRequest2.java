/*
 * Request with no inputs that asks a FailoverConfigurationRequestHandler2 for a
 * FailoverServiceConfiguration. accept hands the request over, the handler stores its answer
 * through the setter, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class FailoverConfigurationRequest2 implements Request<FailoverConfigurationRequestHandler2> {

    /**
     * Stays null until a handler calls setFailoverConfiguration.
     */
    private FailoverServiceConfiguration failoverConfiguration;

    /**
     * Returns true once the handler call completes.
     */
    public boolean accept(FailoverConfigurationRequestHandler2 handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public FailoverServiceConfiguration getFailoverConfiguration() {
        return failoverConfiguration;
    }

    /**
     * Rejects null, so once a value is set it cannot be cleared.
     */
    public void setFailoverConfiguration(FailoverServiceConfiguration failoverConfiguration) {
        Assert.notNull(failoverConfiguration);
        this.failoverConfiguration = failoverConfiguration;
    }

}
