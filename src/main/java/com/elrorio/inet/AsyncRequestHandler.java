package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface AsyncRequestHandler extends OperationMarker {

    /**
     * Receives a NamedValueOperation together with the asynchronous Message2 connection it came
     * with.
     */
    void handle(NamedValueOperation request, AsyncMessageConnection<Message2> callback);

}
