package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.Connector;
import com.elrorio.util.net.SyncMessageConnection;

import java.net.Socket;

/**
 * Opens a socket to the descriptor's remote address and exchanges messages over it with a codec.
 *
 * @param <M> message type
 */
public class SocketSyncMessageConnector<M> implements Connector<SyncMessageConnection<M>> {

    private final ConnectionDescriptor descriptor;
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;
    private final DataCodec<M> messageCodec;

    public SocketSyncMessageConnector(ConnectionDescriptor descriptor, Integer receiveBufferSize, Integer sendBufferSize, DataCodec<M> messageCodec) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        this.receiveBufferSize = receiveBufferSize;
        this.sendBufferSize = sendBufferSize;
        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;
    }

    /**
     * Each call opens a new socket. On any failure the socket is closed and the cause is wrapped
     * in ConnectionException, so a failed connect leaves no open socket.
     */
    public SyncMessageConnection<M> connect() throws ConnectionException {
        Socket socket = new Socket();
        try {
            socket.setReuseAddress(true);
            // Buffer sizes are set before connect so they apply from the start of the connection.
            // A null size keeps the platform default.
            if (receiveBufferSize != null) socket.setReceiveBufferSize(receiveBufferSize);
            if (sendBufferSize != null) socket.setSendBufferSize(sendBufferSize);
            if (descriptor.getLocalAddress() != null) socket.bind(descriptor.getLocalAddress().asSocketAddress());
            // The same timeout bounds the connect here and every later read through setSoTimeout.
            // A value of 0 waits without limit.
            socket.connect(descriptor.getRemoteAddress().asSocketAddress(), (int) descriptor.getTimeout());
            socket.setSoTimeout((int) descriptor.getTimeout());
            return new SocketSyncMessageConnection<M>(socket, messageCodec);
        } catch (Exception e) {
            IOTools.close(socket);
            throw new ConnectionException(e);
        }
    }
}
