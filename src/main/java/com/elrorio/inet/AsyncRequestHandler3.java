/*
 * Callback contract for handling a ProbeMessage that arrives on an asynchronous message
 * connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface AsyncRequestHandler3 extends OperationMarker {

    void handle(ProbeMessage probe, AsyncMessageConnection<Message2> context);

}
