/*
 * Callback that handles a CloseRequest arriving on an asynchronous message connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface AsyncHandler extends OperationMarker {

    void handle(CloseRequest closeTask, AsyncMessageConnection<Message2> connection);
}
