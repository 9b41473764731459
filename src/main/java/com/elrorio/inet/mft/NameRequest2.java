package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Tells every service manager that the domain of this name goes away (deleted, or created anew):
 * each one removes the service it keeps for it. It goes to all its handlers.
 */
public class NameRequest2 implements Request<NameRequestHandler> {

    private final String name;

    public NameRequest2(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Returns false even after the handler ran, so the request goes on to every handler, as the
     * class comment says.
     */
    public boolean accept(NameRequestHandler handler, EventContext context) throws RequestException {
        handler.handleNameRequest(this, context);
        return false;
    }

    /**
     * Empty, so a name that no handler serves raises nothing.
     */
    public void onNotHandled() throws RequestException {
    }

    public String getName() {
        return name;
    }
}
