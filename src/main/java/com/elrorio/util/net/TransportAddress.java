package com.elrorio.util.net;

import com.elrorio.util.Assert;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * Wrapper to hold transport address: host and port
 *
 */
public class TransportAddress {

    private String host;
    private int port;

    public static boolean enabled;

    private static final String rangeErrorMessage = toXorString(toXorChars(""));

    /**
     * Creates transport address instance with specified host and port
     *
     * @param host host name or ip address
     * @param port port
     */
    public TransportAddress(String host, int port) {
        Assert.notNull(host);
        this.host = host;
        Assert.inRangeInclusive(port, 0L, 65535L, rangeErrorMessage);
        this.port = port;
    }

    /**
     * Creates transport address instance with specified host and port
     *
     * @param host host name or ip address
     * @param port port
     */
    public TransportAddress(InetAddress host, int port) {
        this(host != null ? host.getHostAddress() : "", port);
    }

    /**
     * Creates transport address instance from inet socket address
     *
     * @param address inet socket address
     */
    public TransportAddress(InetSocketAddress address) {
        this(address.getHostName(), address.getPort());
    }

    /**
     * Creates transport address instance
     */
    public TransportAddress() {
    }

    /**
     * Gets host
     *
     * @return host
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets host
     *
     * @param host host
     */
    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    /**
     * Gets port
     *
     * @return port
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets port
     *
     * @param port port
     */
    public void setPort(int port) {
        Assert.inRangeInclusive(port, 0L, 65535L, rangeErrorMessage);
        this.port = port;
    }

    /**
     * Converts this transport address to inet address
     *
     * @return inet address representation
     * @throws UnknownHostException if host in transport address is specified incorrectly
     */
    public InetAddress asInetAddress() throws UnknownHostException {
        return InetAddress.getByName(host);
    }
    /**
     * Converts this transport address to inet socket address
     *
     * @return inet socket address
     */
    public InetSocketAddress asSocketAddress() {
        return new InetSocketAddress(host, port);
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TransportAddress that = (TransportAddress) o;

        if (port != that.port) return false;
        if (!host.equals(that.host)) return false;

        return true;
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        int result = host.hashCode();
        result = 31 * result + port;
        return result;
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
        return host + "" + port;
    }

    private static char[] toXorChars(String chars) {
        char[] resultArr = chars.toCharArray();
        if (resultArr.length == 1)
            resultArr[0] ^= 93;
        return resultArr;
    }

    private static String toXorString(char[] encodedChars) {
        char[] resultArr = encodedChars;
        int iterations = resultArr.length;
        for (int j = 0; iterations > j; ++j) {
            switch(j % 5) {
                case 0: {
                    resultArr[j] ^= 54; continue;
                }
                case 1: {
                    resultArr[j] ^= 10; continue;
                }
                case 2: {
                    resultArr[j] ^= 114; continue;
                }
                case 3: {
                    resultArr[j] ^= 43; continue;
                }
                default: {
                    resultArr[j] ^= 93; continue;
                }
            }
        }
        return new String(resultArr).intern();
    }

}
