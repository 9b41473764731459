package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.event.EventContext;

/**
 * What the server hands to its web application: the event context that the servlets, filters and
 * views post their requests to. It is kept as an attribute of the servlet context.
 */
public interface WebApplicationContext {

    /**
     * The interface's fully qualified class name, so every lookup uses the same key string.
     */
    String APPLICATION_CONTEXT_KEY = WebApplicationContext.class.getName();

    EventContext getApplicationContext();
}
