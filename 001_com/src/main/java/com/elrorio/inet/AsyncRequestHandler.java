package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface AsyncRequestHandler extends ChangeSynchronizer {

    void handle(NamedValueOperation request, AsyncMessageConnection<Message2> callback);

}
