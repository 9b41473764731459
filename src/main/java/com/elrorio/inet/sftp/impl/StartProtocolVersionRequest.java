/*
 * Request asking a handler to start a given SFTP protocol version on one session. accept passes
 * the request to a handler and returns that handler's own answer. onNotHandled throws
 * RequestNotHandledException, carrying this request.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class StartProtocolVersionRequest implements Request<StartProtocolVersionRequest.Handler> {

    private final ConnectionContext session;
    private final int version;

    public StartProtocolVersionRequest(ConnectionContext session, int version) {
        Assert.notNull(session);

        this.session = session;
        this.version = version;
    }

    public ConnectionContext getSession() {
        return session;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The result comes only from the handler's handle method; nothing here changes it.
     */
    public boolean accept(Handler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public static interface Handler extends RequestHandler {
        boolean handle(StartProtocolVersionRequest request, EventContext context) throws RequestException;
    }
}
