package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A control or data connection of an FTP client: opened to a host (directly or through a proxy)
 * or accepted from one.
 */
public interface FtpConnection {
    /**
     * Connects to a host.
     */
    void openOutgoing(String host, int port, int timeout, int linger, boolean keepAlive) throws FtpException;

    /**
     * Connects to a host through a proxy (<code>proxyType</code> "HTTP" tunnels with CONNECT, any other
     * type uses SOCKS).
     */
    void openOutgoing(String host, int port, int timeout, boolean keepAlive, int linger, String proxyHost,
                      int proxyPort, String proxyUsername, String proxyPassword, String proxyType) throws FtpException;

    /**
     * Listens on a free port in the range (0 for any port) for a connection from the server.
     */
    void prepareIncoming(int portStart, int portEnd, int timeout) throws FtpException;

    /**
     * Accepts the connection prepared with <code>prepareIncoming</code>.
     */
    void openIncoming(int timeout, int linger) throws FtpException;

    boolean isOpen();

    void close();

    /**
     * Stream access reports failures as FtpException, the same type used for opening, so callers
     * handle one exception type.
     */
    InputStream getInputStream() throws FtpException;

    OutputStream getOutputStream() throws FtpException;

    /**
     * Sets whether the streams are deflate compressed (MODE Z).
     */
    void setCompression(boolean compression);

    /**
     * Send and receive buffer sizes are set separately on the connection.
     */
    void setSendBufferSize(int size);

    void setReceiveBufferSize(int size);
}
