/*
 * Callback contract for handling one DataMessage that arrived on an asynchronous message
 * connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface ByteMessageHandler extends OperationMarker {
    void handle(DataMessage message, AsyncMessageConnection<Message2> connection);
}
