/*
 * Abstracts how the management subsystem obtains network endpoints. createAcceptor yields an
 * asynchronous acceptor for incoming Message connections bound to an address, and createConnector
 * yields a synchronous connector for outgoing ones built from a descriptor. Both report
 * construction problems through the nested checked CreationException.
 */
package com.elrorio.inet.mft.subsystems.management;

import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.Connector;
import com.elrorio.util.net.SyncMessageConnection;
import com.elrorio.util.net.TransportAddress;

public interface ConnectorFactory {

    AsyncConnector<AsyncMessageConnection<Message>> createAcceptor(TransportAddress address, long timeout) throws CreationException;
    Connector<SyncMessageConnection<Message>> createConnector(ConnectionDescriptor descriptor) throws CreationException;

    /**
     * Its four constructors mirror those of Exception, so a cause can be attached with or without
     * a message.
     */
    class CreationException extends Exception {

        public CreationException() {
            super();
        }

        public CreationException(String message) {
            super(message);
        }

        public CreationException(String message, Throwable cause) {
            super(message, cause);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
