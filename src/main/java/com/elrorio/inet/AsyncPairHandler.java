/*
 * Callback contract for handling a StringPairMessage asynchronously, replying through the given
 * connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

/**
 * @exclude
 */
public interface AsyncPairHandler extends OperationMarker {
    void handle(StringPairMessage message, AsyncMessageConnection<Message2> connection);
}
