package com.elrorio.util.net;

/**
 * Provides implementation of server protocol: creates asynchronous
 * message connection from raw connections, processes messages, handles
 * connection idle
 *
 */
public interface ServerProtocol<M> {

    /**
     * Creates asynchronous connection with message exchange support
     * from raw connection
     *
     * @param base base raw connection
     * @return asynchronous connection with message exchange
     * @throws OperationException if any errors happen
     */
    AsyncMessageConnection<M> createConnection(SyncRawConnection base) throws OperationException;

    /**
     * Process new message
     *
     * @param message new message
     * @param connection message source
     */
    void process(M message, AsyncMessageConnection<M> connection);

    /**
     * Handle connection idle
     *
     * @param connection source connection
     */
    void onConnectionIdle(AsyncMessageConnection<M> connection);

    /**
     * Close connection
     *
     * @param connection connection to close
     */
    void close(AsyncMessageConnection<M> connection);

    public static class OperationException extends Exception {

        public OperationException() {
        }

        public OperationException(String s) {
            super(s);
        }

        public OperationException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public OperationException(Throwable throwable) {
            super(throwable);
        }

    }

}
