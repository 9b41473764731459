/*
 * Contract for handling a CommandOperation that arrives with an asynchronous Message2 connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface AsyncMessageHandler extends OperationMarker {

    void handle(CommandOperation command, AsyncMessageConnection<Message2> callback);

}
