package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface ConnectionClosedHandler extends ChangeSynchronizer {
   void onCloseRequested(QuitOperation message, AsyncMessageConnection<Message2> connection);
}
