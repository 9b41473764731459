/*
 * Carries a collection of WebTheme objects, set through setThemes, to a WebThemesRequestHandler.
 * accept calls process and returns true, and onNotHandled raises RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class WebThemesRequest implements Request<WebThemesRequestHandler> {

    /**
     * Null until setThemes runs; that setter checks its argument for null.
     */
    private Collection<WebTheme> themes;

    public boolean accept(WebThemesRequestHandler handler, EventContext context) throws RequestException {
        handler.process(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public Collection<WebTheme> getThemes() {
        return themes;
    }

    public void setThemes(Collection<WebTheme> themes) {
        Assert.notNull(themes);
        this.themes = themes;
    }
}
