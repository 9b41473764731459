/*
 * A Message2 that hands itself and its connection to an operation of type H.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface ConnectionHandler<H extends OperationMarker> extends Message2 {

    void handle(H operation, AsyncMessageConnection<Message2> context);

}
