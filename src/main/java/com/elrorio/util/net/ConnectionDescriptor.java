/*
 * Describes where a connection should go: a required remote address, an optional local address,
 * and a non-negative timeout in which zero means a caller-supplied default is used. Equality and
 * hashing use only the remote address, so descriptors that differ only in local address or timeout
 * count as the same key in hash collections.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;

public class ConnectionDescriptor {

    private TransportAddress localAddress;
    private TransportAddress remoteAddress;
    private long timeout;
    /**
     * Label and assertion texts for toString and the timeout checks, built at class load.
     */
    private static final String[] messages = new String[]{
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars(""))
    };

    public ConnectionDescriptor(TransportAddress localAddress, TransportAddress remoteAddress, long timeout) {
        setLocalAddress(localAddress);
        setRemoteAddress(remoteAddress);
        setTimeout(timeout);
    }

    /**
     * Leaves the local address null.
     */
    public ConnectionDescriptor(TransportAddress remoteAddress, long timeout) {
        this(null, remoteAddress, timeout);
    }

    /**
     * Leaves the remote address null; equals and hashCode call methods on it, so call
     * setRemoteAddress before comparing or hashing an instance made this way.
     */
    public ConnectionDescriptor() {
    }

    public TransportAddress getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(TransportAddress localAddress) {
        this.localAddress = localAddress;
    }

    public TransportAddress getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(TransportAddress remoteAddress) {
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Zero is accepted, negative values are rejected.
     */
    public void setTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, messages[3]);
        this.timeout = timeout;
    }

    /**
     * Example: a stored timeout of 0 with a default of 5000 returns 5000, and a stored 200 returns
     * 200; setTimeout keeps the field at zero or above and the default must be positive, so the
     * result is above zero.
     */
    public long getNormalizedTimeout(long defaultTimeout) {
        Assert.greater(defaultTimeout, 0L, messages[4]);
        return timeout > 0 ? timeout : defaultTimeout;
    }

    /**
     * Local address and timeout play no part in equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectionDescriptor that = (ConnectionDescriptor) o;

        return remoteAddress.equals(that.remoteAddress);
    }

    @Override
    public int hashCode() {
        return remoteAddress.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(messages[0]).append(localAddress);
        sb.append(messages[1]).append(remoteAddress);
        sb.append(messages[2]).append(timeout);
        return sb.toString();
    }

    private static char[] toMaskedChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '5';
        }
        return chars;
    }

    private static String unmaskToString(final char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            chars[i] = (char) (chars[i] ^ (char) (i % 5 == 0 ? '}' : i % 5 == 1 ? 'Q' : i % 5 == 2 ? ']' : i % 5 == 3 ? 's' : '5'));
        }
        return new String(chars).intern();
    }
}
