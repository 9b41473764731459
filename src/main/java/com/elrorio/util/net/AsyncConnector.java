/*
 * Declares a connector service that reports each established connection, or an error, to a
 * Listener, and exposes the address it is bound to. NullListener implements both callbacks as
 * no-ops for callers that need no notifications.
 */
package com.elrorio.util.net;

import com.elrorio.util.service.Service;

public interface AsyncConnector<C extends Connection> extends Service<AsyncConnector.Listener<C>> {

    TransportAddress getBoundAddress();

    class NullListener<C extends Connection> implements Listener<C> {

        public void onConnection(AsyncConnector<C> asyncConnector, C c) {
        }

        public void onError(AsyncConnector<C> asyncConnector, Throwable throwable) {
        }
    }

    interface Listener<C extends Connection> {

        void onConnection(AsyncConnector<C> asyncConnector, C c);

        void onError(AsyncConnector<C> asyncConnector, Throwable throwable);
    }
}
