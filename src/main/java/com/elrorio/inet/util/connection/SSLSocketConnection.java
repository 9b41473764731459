package com.elrorio.inet.util.connection;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.io.IOException;

/**
 * TLS layer over a plain socket connection. The plain connection stays usable after the layer is shut
 * down (clear command channel): it is closed with this one only while this one owns it.
 */
public class SSLSocketConnection extends StreamSocketConnection {

    private final SocketConnection plain;
    /**
     * False by default: closing this layer leaves the plain connection open until setOwner(true)
     * is called.
     */
    private boolean owner;
    private boolean shutdownSSL = true;

    public SSLSocketConnection(SocketConnection plain, SSLSocketFactory factory) throws IOException {
        // Wraps the existing socket with autoClose false, so closing the TLS socket does not close
        // the plain socket beneath. Host and port are those of the plain connection's peer.
        super(factory.createSocket(plain.getSocket(), plain.getRemoteAddress(), plain.getRemotePort(), false));
        this.plain = plain;
    }

    public SSLSocket getSocket() {
        return (SSLSocket) socket;
    }

    /**
     * Set whether closing this connection closes the plain connection beneath.
     */
    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    /**
     * Set whether closing this connection ends the TLS session with a close notification.
     */
    public void setShutdownSSL(boolean shutdownSSL) {
        this.shutdownSSL = shutdownSSL;
    }

    /**
     * Hand the plain connection over to the caller: closing this one leaves it open.
     */
    public SocketConnection toSocketConnection() {
        owner = false;
        return plain;
    }

    public String getRemoteAddress() {
        return plain.getRemoteAddress();
    }

    public int getRemotePort() {
        return plain.getRemotePort();
    }

    public String getLocalAddress() {
        return plain.getLocalAddress();
    }

    public int getLocalPort() {
        return plain.getLocalPort();
    }

    @Override
    public boolean isProtected() {
        return true;
    }

    public void close() {
        // Closing the TLS socket ends the session. The plain socket survives because it was
        // wrapped with autoClose false.
        if (shutdownSSL) {
            try {
                socket.close();
            } catch (IOException e) {
                // already gone
            }
        }
        if (owner) {
            plain.close();
        }
    }

    public boolean isClosed() {
        // Counts as closed when either layer is, since no data can pass once the socket beneath is
        // gone.
        return socket.isClosed() || plain.isClosed();
    }
}
