package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * The web application's context over the server's event context.
 */
public class WebApplicationContextImpl implements WebApplicationContext {

    private final EventContext applicationContext;

    /**
     * Rejects null, so getApplicationContext never returns null.
     */
    public WebApplicationContextImpl(EventContext applicationContext) {
        Assert.notNull(applicationContext);
        this.applicationContext = applicationContext;
    }

    public EventContext getApplicationContext() {
        return applicationContext;
    }
}
