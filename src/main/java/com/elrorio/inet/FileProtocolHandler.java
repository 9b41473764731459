/*
 * Handler that receives a TimedMessage together with the connection it arrived on.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface FileProtocolHandler extends OperationMarker
{
	void handle(TimedMessage message, AsyncMessageConnection<Message2> connection);
}
