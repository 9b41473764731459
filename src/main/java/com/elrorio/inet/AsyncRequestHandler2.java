/*
 * Callback contract for handling a NamedLongMessage request asynchronously, with replies sent
 * through the connection passed alongside it.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

/**
 * @exclude
 */
public interface AsyncRequestHandler2 extends OperationMarker {

    void handle(NamedLongMessage request, AsyncMessageConnection<Message2> connection);
}
