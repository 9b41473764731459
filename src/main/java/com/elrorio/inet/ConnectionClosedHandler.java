/*
 * Callback for a quit operation, given along with the connection it arrived on.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface ConnectionClosedHandler extends OperationMarker {
   void onCloseRequested(QuitOperation message, AsyncMessageConnection<Message2> connection);
}
