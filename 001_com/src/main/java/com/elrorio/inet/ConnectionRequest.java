package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the handlers of a connection's context whether its remote address may connect.
 */
public class ConnectionRequest implements Request<ConnectionRequestHandler> {

    private final ConnectionContext context;

    public ConnectionRequest(ConnectionContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * Return the remote address of the connection.
     */
    public String getName() {
        return context.getConnection().getRemoteAddress();
    }

    public boolean accept(ConnectionRequestHandler handler, EventContext eventContext) throws RequestException {
        handler.handle(this, eventContext);
        return false;
    }

    public void onNotHandled() {
    }

    /**
     * Post the request to the connection's context.
     * @throws SecurityException if a handler rejects the address
     */
    public void execute() {
        try {
            context.post(this);
        } catch (RequestException e) {
            throw new SecurityException(e.getMessage(), e);
        }
    }
}
