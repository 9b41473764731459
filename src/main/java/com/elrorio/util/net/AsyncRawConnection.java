/*
 * Declares a connection that, once started, pushes received byte ranges to a Listener and accepts
 * outgoing bytes, singly or as a buffer range, with an explicit flush. The Listener also hears
 * about errors, closing and idle periods; NullListener ignores every callback, and stop ends
 * delivery.
 */
package com.elrorio.util.net;

public interface AsyncRawConnection extends Connection {

    void start(Listener listener) throws ConnectionException;

    void stop();

    void write(byte[] buffer, int offset, int length) throws ConnectionException;

    void write(byte b) throws ConnectionException;

    void flush() throws ConnectionException;

    class NullListener implements Listener {

        public void onData(AsyncRawConnection rawConnection, byte[] buffer, int offset, int length) {
        }

        public void onError(AsyncRawConnection rawConnection, Throwable throwable) {
        }

        public void onConnectionClosed(AsyncRawConnection rawConnection) {
        }

        public void onIdle(AsyncRawConnection rawConnection) {
        }
    }

    interface Listener {

        void onData(AsyncRawConnection rawConnection, byte[] buffer, int offset, int length);

        void onError(AsyncRawConnection rawConnection, Throwable throwable);

        void onConnectionClosed(AsyncRawConnection rawConnection);

        void onIdle(AsyncRawConnection rawConnection);
    }
}
