package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface ConnectionVisitor extends OperationMarker {

    /**
     * Called with a text message and the connection it arrived on.
     */
    void visit(TextMessage message, AsyncMessageConnection<Message2> connection);
}
