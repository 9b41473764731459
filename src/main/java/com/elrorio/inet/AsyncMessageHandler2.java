/*
 * Callback contract that is given a dispatch handler together with the asynchronous message
 * connection it works on.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface AsyncMessageHandler2 extends OperationMarker {
    void handle(DispatchHandler handler, AsyncMessageConnection<Message2> connection);
}
