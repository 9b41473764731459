/*
 * Carries an enabled flag to a PartnerHandler and collects a URI back through setUri. accept
 * reports true after the handler returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.net.URI;

public class UriRequest implements Request<PartnerHandler> {

    private final boolean enabled;

    /**
     * Null until setUri is called; setUri rejects null, and a later call replaces the value.
     */
    private URI uri;


    public UriRequest(boolean enabled) {

        this.enabled = enabled;
    }


    public boolean isEnabled() {

        return enabled;
    }


    public URI getUri() {

        return uri;
    }


    public void setUri(URI uri) {

        Assert.notNull(uri);

        this.uri = uri;
    }


    public boolean accept(PartnerHandler handler, EventContext context) throws RequestException {

        handler.handle(this, context);

        return true;
    }


    public void onNotHandled() throws RequestException {

        throw new RequestNotHandledException(this);
    }
}
