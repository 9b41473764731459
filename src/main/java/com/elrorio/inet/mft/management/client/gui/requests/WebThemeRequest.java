/*
 * Request for the web themes under a name. Unlike the events here, it keeps no context and
 * receives one in each accept call. Whether it was handled comes from the handler's return value,
 * not from setThemes.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class WebThemeRequest implements Request<WebThemeRequestHandler> {
    private final String name;
    private WebTheme[] themes;

    public WebThemeRequest(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a fresh empty array when no themes were set.
     */
    public WebTheme[] getThemes() {
        return themes != null ? themes : new WebTheme[0];
    }

    /**
     * Only stores the themes; it does not mark anything as handled.
     */
    public void setThemes(WebTheme[] themes) {
        Assert.notNull(themes);
        this.themes = themes;
    }

    /**
     * Passes the handler's boolean straight back.
     */
    public boolean accept(WebThemeRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    /**
     * Always throws, so a request with no handler returning true ends in
     * RequestNotHandledException.
     */
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
