/*
 * Immutable request naming a host, a port and a secure flag. It reaches a HostRequestHandler
 * through the event Request mechanism.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class HostRequest implements Request<HostRequestHandler> {

    private final String name;
    private final int port;
    private final boolean secure;

    public HostRequest(String name, int port, boolean secure) {
        Assert.notNull(name);
        this.name = name;
        this.port = port;
        this.secure = secure;
    }

    /**
     * Passes this request and the context to the handler, then returns false whatever the handler
     * did.
     */
    public boolean accept(HostRequestHandler requestHandler, EventContext eventContext) throws RequestException {
        requestHandler.handle(this, eventContext);
        return false;
    }

    /**
     * Empty, so a host request that no handler takes passes without effect.
     */
    public void onNotHandled() throws RequestException {
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public boolean isSecure() {
        return secure;
    }
}
