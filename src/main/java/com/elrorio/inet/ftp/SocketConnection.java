package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * An <code>FtpConnection</code> over a TCP socket.
 */
public class SocketConnection implements FtpConnection {
    private Socket socket;
    private ServerSocket serverSocket;
    private boolean compression;
    private int sendBufferSize;
    private int receiveBufferSize;

    public void openOutgoing(String host, int port, int timeout, int linger, boolean keepAlive) throws FtpException {
        open(host, port, timeout, linger, keepAlive, Proxy.NO_PROXY);
    }

    /**
     * A proxy type that is null, or that does not start with "HTTP" in any case, selects SOCKS,
     * and the username and password are then not sent. For HTTP the socket connects to the proxy
     * itself and opens a CONNECT tunnel to host:port.
     */
    public void openOutgoing(String host, int port, int timeout, boolean keepAlive, int linger, String proxyHost,
                             int proxyPort, String proxyUsername, String proxyPassword, String proxyType)
            throws FtpException {
        InetSocketAddress proxyAddress = new InetSocketAddress(proxyHost, proxyPort);
        if (proxyType == null || !proxyType.toUpperCase().startsWith("HTTP")) {
            open(host, port, timeout, linger, keepAlive, new Proxy(Proxy.Type.SOCKS, proxyAddress));
            return;
        }
        open(proxyHost, proxyPort, timeout, linger, keepAlive, Proxy.NO_PROXY);
        try {
            String request = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n";
            if (proxyUsername != null) {
                String credentials = proxyUsername + ":" + (proxyPassword == null ? "" : proxyPassword);
                request += "Proxy-Authorization: Basic "
                        + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.ISO_8859_1)) + "\r\n";
            }
            OutputStream out = socket.getOutputStream();
            // The extra CRLF ends the request's header block. Without it the proxy keeps waiting
            // for more headers.
            out.write((request + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            String status = readLine(socket.getInputStream());
            // Only the second space-separated token is checked. For example, "HTTP/1.0 200 OK"
            // gives "200", so any 2xx status is accepted. A missing or one-token line counts as a
            // failure.
            if (status == null || status.split(" ").length < 2 || !status.split(" ")[1].startsWith("2")) {
                throw new IOException(status);
            }
            String line;
            // The headers end at the first empty line or at end of stream. Every byte after that
            // belongs to the tunnelled connection.
            while ((line = readLine(socket.getInputStream())) != null && line.length() > 0) {
                // skip the proxy's headers
            }
        } catch (IOException e) {
            // A failed CONNECT closes the proxy socket, so no half-open connection is left behind.
            close();
            throw new FtpException(e.getMessage(), e);
        }
    }

    // reads one header line byte by byte, so no reply bytes are buffered away from the tunnel
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        // Returns null only when the stream ends before any byte is read. A last line without a
        // newline is still returned.
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private void open(String host, int port, int timeout, int linger, boolean keepAlive, Proxy proxy)
            throws FtpException {
        // Any previous socket and listener are closed first, so one instance holds only one
        // connection at a time.
        close();
        try {
            socket = new Socket(proxy);
            // Options are set before connect because a receive buffer size only shapes the TCP
            // window when it is applied before connecting.
            configure(timeout, linger, keepAlive);
            // The same timeout limits the connect and every later read. Zero means wait without
            // limit.
            socket.connect(new InetSocketAddress(host, port), timeout);
        } catch (IOException e) {
            close();
            throw new FtpException(e.getMessage(), e);
        }
    }

    private void configure(int timeout, int linger, boolean keepAlive) throws IOException {
        socket.setSoTimeout(timeout);
        socket.setKeepAlive(keepAlive);
        // A negative linger keeps the platform default. Buffer sizes of zero or less do the same.
        if (linger >= 0) {
            socket.setSoLinger(true, linger);
        }
        if (sendBufferSize > 0) {
            socket.setSendBufferSize(sendBufferSize);
        }
        if (receiveBufferSize > 0) {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
    }

    public void prepareIncoming(int portStart, int portEnd, int timeout) throws FtpException {
        close();
        IOException failure = null;
        // A start port of zero or less binds port 0, which lets the system pick a free port. A
        // range is used only when the end is not below the start; otherwise only the first port is
        // tried.
        int first = portStart > 0 ? portStart : 0;
        int last = portStart > 0 && portEnd >= portStart ? portEnd : first;
        // Ports are tried in ascending order and the first bind that succeeds wins. The last port
        // is never below the first, so the loop runs at least once and failure is set if it ends.
        for (int port = first; port <= last; port++) {
            try {
                serverSocket = new ServerSocket(port);
                serverSocket.setSoTimeout(timeout);
                return;
            } catch (IOException e) {
                failure = e;
            }
        }
        throw new FtpException(failure.getMessage(), failure);
    }

    /**
     * prepareIncoming must have bound a listener first. Only one connection is accepted, and the
     * listener is closed afterwards whether or not accept succeeded.
     */
    public void openIncoming(int timeout, int linger) throws FtpException {
        try {
            serverSocket.setSoTimeout(timeout);
            socket = serverSocket.accept();
            configure(timeout, linger, false);
        } catch (IOException e) {
            close();
            throw new FtpException(e.getMessage(), e);
        } finally {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // the accepted socket stays open
            }
        }
    }

    public boolean isOpen() {
        // This reflects only local state. A peer that has closed its end is not detected here.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
    }

    public InputStream getInputStream() throws FtpException {
        try {
            InputStream in = socket.getInputStream();
            // Each call returns a new wrapper, so a transfer should take one stream and keep it.
            // The compression flag only affects streams obtained after it is set.
            return compression ? new InflaterInputStream(in) : in;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public OutputStream getOutputStream() throws FtpException {
        try {
            OutputStream out = socket.getOutputStream();
            // A DeflaterOutputStream holds data back until it is finished or closed, so it must be
            // closed to send the last block.
            return compression ? new DeflaterOutputStream(out) : out;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    public void setSendBufferSize(int size) {
        sendBufferSize = size;
    }

    public void setReceiveBufferSize(int size) {
        receiveBufferSize = size;
    }

    public Socket getSocket() {
        return socket;
    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }
}
