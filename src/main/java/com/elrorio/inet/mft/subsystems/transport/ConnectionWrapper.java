/*
 * Adapts a com.elrorio.util.net.Connection to the com.elrorio.inet.util.connection.Connection
 * interface. Address, port, close and closed-state queries are passed to the wrapped object.
 * Reading the timeout reports zero. Setting a timeout or asking for either stream fails with an
 * IOException carrying strings[0]. Equality and hash code follow the wrapped connection, so two
 * wrappers around equal connections behave as the same map key.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectionWrapper implements Connection {

    /**
     * The constructor rejects null through Assert.notNull, so every delegating method uses this
     * field without a check.
     */
    private final com.elrorio.util.net.Connection connection;

    public ConnectionWrapper(com.elrorio.util.net.Connection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public String getRemoteAddress() {
        // Host part of the wrapped connection's remote address; getRemotePort reads the port from
        // the same kind of address object.
        return connection.getRemoteAddress().getHost();
    }

    public int getRemotePort() {
        return connection.getRemoteAddress().getPort();
    }

    public String getLocalAddress() {
        return connection.getLocalAddress().getHost();
    }

    public int getLocalPort() {
        return connection.getLocalAddress().getPort();
    }


    public long getTimeout() throws IOException {
        // Nothing stores a timeout, because setTimeout never succeeds, so this always returns
        // zero.
        return 0;
    }

    public void setTimeout(long timeoutMs) throws IOException {
        throw new IOException(strings[0]);
    }

    public InputStream getInputStream() throws IOException {
        throw new IOException(strings[0]);
    }

    public OutputStream getOutputStream() throws IOException {
        throw new IOException(strings[0]);
    }

    public void close() {
        connection.close();
    }

    public boolean isClosed() {
        return connection.isClosed();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses an exact class match rather than instanceof, so a subclass instance never equals a
        // plain wrapper; this keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ConnectionWrapper that = (ConnectionWrapper) o;

        if (!connection.equals(that.connection)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares only the wrapped connection.
        return connection.hashCode();
    }

    @Override
    public String toString() {
        return strings[1] + connection + '}';
    }

    /**
     * Holds the exception message and the toString prefix, each filled once by the static block
     * below.
     */
    private static final String[] strings;

    static {
        String str_0 = decodeString(decodeChars(""));
        String str_1 = decodeString(decodeChars(""));
        strings = new String[]{
                str_0,
                str_1
        };
    }

    /**
     * Only a one-character input is XORed with 28 here; any longer or empty input is returned
     * unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) {
            c[0] ^= 28;
        }
        return c;
    }

    /**
     * XORs each character in place with a key that repeats every five positions (58, 84, 45, 101,
     * 28), then interns the result.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            char k = c[i];
            int key;
            switch (i % 5) {
                case 0 : key = 58; break;
                case 1 : key = 84; break;
                case 2 : key = 45; break;
                case 3 : key = 101; break;
                default: key = 28;
            }
            c[i] = (char) (k ^ key);
        }
        return new java.lang.String(c).intern();
    }

}
