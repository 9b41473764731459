/*
 * Callback contract for handling a NamedMessage received on an asynchronous connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface StringMessageHandler extends OperationMarker {

    void handle(NamedMessage message, AsyncMessageConnection<Message2> context);

}
