package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface ProtocolHandler extends OperationMarker
{
	void handle(PathRequest request, AsyncMessageConnection<Message2> connection);
}
