/*
 * Host, port and connection timeout for a management service, checked on construction and on each
 * setter. isSameBinding compares only host and port through NetTools, while equals and hashCode
 * also include the timeout, so two configurations can share a binding without being equal. The
 * strings in messages are built at class initialization: one is the timeout assertion message and
 * the rest are toString labels.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.net.NetTools;

@SuppressObfuscation
public class ServerManagementServiceConfiguration {

    private String host;
    private int port;
    private long connectionTimeoutMillis;

    /**
     * Host must be non-null, port must pass Assert.isValidPort, and the timeout must be at least
     * 0, so 0 is accepted.
     */
    public ServerManagementServiceConfiguration(String host, int port, long connectionTimeoutMillis) {
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        Assert.greaterOrEqual(connectionTimeoutMillis, 0L, messages[0]);
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    /**
     * Leaves host null and port and timeout 0; equals and hashCode dereference host, so set it
     * before using either.
     */
    public ServerManagementServiceConfiguration() { }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    public long getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    public void setConnectionTimeoutMillis(long connectionTimeoutMillis) {
        Assert.greaterOrEqual(connectionTimeoutMillis, 0L, messages[0]);
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    /**
     * The timeout is ignored here, so configurations that differ only in timeout share a binding.
     */
    public boolean isSameBinding(ServerManagementServiceConfiguration that) {
        return NetTools.sameBinding(host, port, that.host, that.port);
    }

    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        ServerManagementServiceConfiguration that = (ServerManagementServiceConfiguration)o;
        if (connectionTimeoutMillis != that.connectionTimeoutMillis) { return false; }
        if (port != that.port) { return false; }
        // The cheap numeric fields are compared before the string.
        if (!host.equals(that.host)) { return false; }

        return true;
    }

    public int hashCode() {
        int result = host.hashCode();
        result = 31 * result + port;
        // Folds the high and low halves of the long into one int; for 1000 ms the high half is 0,
        // so the term is 1000.
        result = 31 * result + (int)(connectionTimeoutMillis ^ (connectionTimeoutMillis >>> 32));
        return result;
    }

    /**
     * Appends labels from messages in the order 1, 3, 2 before host, port and timeout; entry 0 is
     * the timeout assertion message and is not used here.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(messages[1]).append(host).append('\'');
        sb.append(messages[3]).append(port);
        sb.append(messages[2]).append(connectionTimeoutMillis);
        sb.append('}');
        return sb.toString();
    }

    private static final String[] messages = new String[] {
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
            , unmask(toMaskedChars("")),
    };

    /**
     * A one-character input is XORed with 100, the value unmask uses at position 4.
     */
    private static char[] toMaskedChars(String string) {
        char[] data = string.toCharArray();
        if (1 == data.length) {
            data[0] = (char)(data[0] ^ 100);
        }
        return data;
    }

    /**
     * XORs each character with 66, 79, 124, 76 or 100 chosen by position modulo 5, then interns
     * the result.
     */
    private static String unmask(char[] data) {
        for (int i = 0, len = data.length; len > i; i++) {
            data[i] = (char)(data[i] ^ ((i % 5) == 0 ? 66 :
                                        ((i % 5) == 1 ? 79 :
                                        ((i % 5) == 2 ? 124 :
                                        ((i % 5) == 3 ? 76 : 100)))));
        }
        return new String(data).intern();
    }
}
