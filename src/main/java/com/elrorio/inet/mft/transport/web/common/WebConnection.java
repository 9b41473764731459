/*
 * Presents an HTTP request as a Connection, capturing the request's local and remote endpoints and
 * scheme at construction and holding caller-given streams. Its life is tied to the HTTP session:
 * close drops the session reference, which is what isClosed checks, and invalidates the session
 * when a ConnectionContext is still stored in it. Timeouts are not supported and throw
 * IOException.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebConnection implements Connection {

    /**
     * Not final because close clears it; null means closed.
     */
    private HttpSession httpSession;
    private final String localAddress;
    private final int localPort;
    private final String remoteAddress;
    private final int remotePort;
    private final String scheme;
    private final InputStream in;
    private final OutputStream out;

    public WebConnection(HttpServletRequest request, InputStream in, OutputStream out) {
        // getSession() creates a session when the request has none, so a new connection always
        // starts open.
        this.httpSession = request.getSession();
        this.localAddress = request.getLocalAddr();
        this.localPort = request.getLocalPort();
        this.remoteAddress = request.getRemoteAddr();
        this.remotePort = request.getRemotePort();
        this.scheme = request.getScheme();
        this.in = in;
        this.out = out;
    }

    @Override
    public String getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public int getRemotePort() {
        return remotePort;
    }

    @Override
    public String getLocalAddress() {
        return localAddress;
    }

    @Override
    public int getLocalPort() {
        return localPort;
    }

    @Override
    public long getTimeout() throws IOException {
        // Always throws, so no timeout can be read or set on this connection.
        throw new IOException(strings[0]);
    }

    @Override
    public void setTimeout(long millis) throws IOException {
        throw new IOException(strings[0]);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // RequestContext builds its connection with null streams, so for that connection this
        // getter throws.
        if (in != null) {
            return in;
        }
        throw new IOException(strings[0]);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (out != null) {
            return out;
        }
        throw new IOException(strings[0]);
    }

    @Override
    public boolean isProtected() {
        // Compares the scheme captured at construction with strings[1], ignoring case.
        return strings[1].equalsIgnoreCase(scheme);
    }

    @Override
    public void close() {
        if (this.httpSession != null) {
            HttpSession httpSession = this.httpSession;
            // The field is cleared before invalidating, so isClosed reports true and a second
            // close does nothing even if invalidate fails.
            this.httpSession = null;
            try {
                // Invalidates only when a ConnectionContext is still stored. The servlet API
                // throws IllegalStateException for a session that is already invalidated, and that
                // exception is swallowed below.
                if (httpSession.getAttribute(ConnectionContext.class.getName()) != null) {
                    httpSession.invalidate();
                }
            } catch (IllegalStateException e) {
                //already closed
            }
        }
    }

    @Override
    public boolean isClosed() {
        return this.httpSession == null;
    }

    // Decodes a string constant stored in scrambled form.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string gets an extra XOR with a single fixed key before decode applies
        // its own pass.
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5, then interns the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Index 0 is the IOException message for unsupported operations and missing streams; index 1
     * is the scheme that isProtected accepts.
     */
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};
}
