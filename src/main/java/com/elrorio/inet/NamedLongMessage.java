package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;

/**
 * Request to set the modification time of a file.
 */
public class NamedLongMessage implements ConnectionHandler<AsyncRequestHandler2> {

    /**
     * Non-null, checked in the constructor.
     */
    public final String name;
    public final long timestamp;

    public NamedLongMessage(String name, long timestamp) {
        Assert.notNull(name);
        this.name = name;
        this.timestamp = timestamp;
    }

    /**
     * Double dispatch: the handler's overload for this type runs with the connection the request
     * came on.
     */
    public void handle(AsyncRequestHandler2 handler, AsyncMessageConnection<Message2> connection) {
        handler.handle(this, connection);
    }

    public String toString() {
        return "NamedLongMessage{name='" + name + "', timestamp=" + timestamp + '}';
    }
}
