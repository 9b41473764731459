/*
 * Makes one outgoing TCP connection on an executor thread and reports it to the service listener
 * as a SocketAsyncMessageConnection, or reports the failure. actualStart only submits run. The
 * descriptor's timeout serves both as the connect timeout and as the read timeout of the new
 * socket.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;

public class SocketAsyncMessageAsyncConnector<M>
        extends AbstractService<AsyncConnector.Listener<AsyncMessageConnection<M>>>
        implements AsyncConnector<AsyncMessageConnection<M>>, Runnable {

    private final ConnectionDescriptor descriptor;
    private final DataCodec<M> messageCodec;
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;
    private final ExecutorService engine;

    public SocketAsyncMessageAsyncConnector(ConnectionDescriptor descriptor, Integer receiveBufferSize, Integer sendBufferSize, DataCodec<M> messageCodec, ExecutorService engine) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;

        this.receiveBufferSize = receiveBufferSize;
        this.sendBufferSize = sendBufferSize;

        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;

        Assert.notNull(engine);
        this.engine = engine;
    }

    @Override
    public TransportAddress getBoundAddress() {
        // Always null: this connector never binds a listening socket of its own.
        return null;
    }

    public void run() {
        try {

            Socket socket = new Socket();
            // The timeout is cast to int; in java.net a value of 0 means wait without limit.
            socket.connect(descriptor.getRemoteAddress().asSocketAddress(), (int) descriptor.getTimeout());
            initSocket(socket);

            context.onConnection(this, new SocketAsyncMessageConnection<>(socket, messageCodec, engine));

        } catch (Exception e) {
            // Connect, socket-option and wrapping failures all land here wrapped in
            // ConnectorException; no retry is made.
            context.onError(this, new ConnectorException(e));
        }
    }

    @Override
    protected void actualStart() throws Exception {
        engine.submit(this);
    }

    /**
     * Nothing to undo here. Once submitted, run is not cancelled, so a connect already in progress
     * still completes and is reported.
     */
    @Override
    protected void actualStop() {
        // no-op
    }

    protected void initSocket(Socket socket)
            throws SocketException {
        socket.setReuseAddress(true);
        socket.setSoTimeout((int) descriptor.getTimeout());
        if (receiveBufferSize != null) socket.setReceiveBufferSize(receiveBufferSize);
        if (sendBufferSize != null) socket.setSendBufferSize(sendBufferSize);
    }
}
