/*
 * Declares a connection that, once started, delivers decoded messages of type M to a Listener and
 * accepts outgoing messages through write. The Listener hears about a received message, an error,
 * the connection closing and an idle period; NullListener ignores all four, and stop ends
 * delivery.
 */
package com.elrorio.util.net;

public interface AsyncMessageConnection<M> extends Connection {

    void start(Listener<M> listener) throws ConnectionException;

    void stop();

    void write(M message) throws ConnectionException;

    class NullListener<M> implements Listener<M> {

        public void onMessage(AsyncMessageConnection<M> messageConnection, M message) {
        }

        public void onError(AsyncMessageConnection<M> messageConnection, Throwable throwable) {
        }

        public void onConnectionClosed(AsyncMessageConnection<M> messageConnection) {
        }

        public void onIdle(AsyncMessageConnection<M> messageConnection) {
        }
    }

    interface Listener<M> {

        void onMessage(AsyncMessageConnection<M> messageConnection, M message);

        void onError(AsyncMessageConnection<M> messageConnection, Throwable throwable);

        void onConnectionClosed(AsyncMessageConnection<M> messageConnection);

        void onIdle(AsyncMessageConnection<M> messageConnection);
    }
}
