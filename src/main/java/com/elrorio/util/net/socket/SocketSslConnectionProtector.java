/*
 * Turns an already connected SocketConnection into an SSL one by layering an SSLSocket over its
 * current socket and swapping it in through setSocket, then returns the same object. No handshake
 * is started here, so it happens on the first read or write. unprotect always throws.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.net.SslConnectionProtector;
import com.elrorio.util.net.TransportAddress;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SocketSslConnectionProtector<C extends SocketConnection>
        implements SslConnectionProtector<C> {

    public static boolean loopGuard;

    @Override
    public C protect(C connection, SSLContext sslContext, String[] cipherSuites, boolean requireClientAuth, boolean clientMode)
            throws ProtectionException {
        try {

            SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            TransportAddress remoteAddress = connection.getRemoteAddress();
            // Host and port come from the remote address, and true makes closing the SSL socket
            // also close the socket underneath.
            SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(connection.getSocket(), remoteAddress.getHost(), remoteAddress.getPort(), true);

            // A null or empty array keeps the factory's default suites.
            if (cipherSuites != null && cipherSuites.length > 0) sslSocket.setEnabledCipherSuites(cipherSuites);

            // Client authentication only takes effect in server mode; the mode must be set before
            // the handshake begins.
            sslSocket.setNeedClientAuth(requireClientAuth);
            sslSocket.setUseClientMode(clientMode);

            connection.setSocket(sslSocket);
            return connection;

        } catch (Exception e) {
            // Any failure, including the cast if the factory does not return an SSLSocket, is
            // rethrown as ProtectionException.
            throw new ProtectionException(e);
        }
    }

    @Override
    public C unprotect(C connection)
            throws ProtectionException {
        throw new UnsupportedOperationException();
    }
}
