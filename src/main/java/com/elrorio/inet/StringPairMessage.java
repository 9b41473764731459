package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;

/**
 * Request to resolve a path (value) against a directory (name).
 */
public class StringPairMessage implements ConnectionHandler<AsyncPairHandler> {

    public final String name;
    public final String value;

    /**
     * Both fields must be non-null; each is checked before it is assigned.
     */
    public StringPairMessage(String name, String value) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(value);
        this.value = value;
    }

    /**
     * Double dispatch: hands itself and the connection to the handler overload for this type.
     */
    public void handle(AsyncPairHandler handler, AsyncMessageConnection<Message2> connection) {
        handler.handle(this, connection);
    }

    public String toString() {
        return "StringPairMessage{name='" + name + "', value='" + value + "'}";
    }
}
