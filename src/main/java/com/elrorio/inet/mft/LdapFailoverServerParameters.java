package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

/**
 * Host and port of an LDAP failover server.
 */
@SuppressObfuscation
public class LdapFailoverServerParameters {

    public static final int DEFAULT_PORT = 389;

    private String host;

    private int port;

    private static final String[] labels = {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))
    };

    /**
     * @param host The LDAP server host.
     * @param port The LDAP server port.
     *
     * @throws NullPointerException Invalid parameter.
     * @throws IllegalArgumentException Invalid parameter.
     */
    public LdapFailoverServerParameters(String host, int port) {

        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
    }

    public LdapFailoverServerParameters() {

        this("", DEFAULT_PORT);
    }

    /**
     * @return The LDAP server host.
     */
    public String getHost() {

        return host;
    }

    /**
     * @param host The LDAP server host.
     *
     * @throws NullPointerException Invalid parameter.
     */
    public void setHost(String host) {

        Assert.notNull(host);
        this.host = host;
    }

    /**
     * @return The LDAP server port.
     */
    public int getPort() {

        return port;
    }

    /**
     * @param port The LDAP server port.
     *
     * @throws IllegalArgumentException Invalid parameter.
     */
    public void setPort(int port) {

        Assert.isValidPort(port);
        this.port = port;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        return labels[1] + host +
            '\'' +
            labels[0] + port +
            '}';
    }

    private static char[] toXorChars(String value) {

        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x56;

        return chars;
    }

    private static String decodeXor(char[] chars) {

        int i, j;
        for (i = 0, j = chars.length; i < j; i += 1) {
            switch (i % 5) {
                case 0 :
                    chars[i] ^= 0x45;
                    break;
                case 1 :
                    chars[i] ^= 0x7b;
                    break;
                case 2 :
                    chars[i] ^= 0x7d;
                    break;
                case 3 :
                    chars[i] ^= 0x47;
                    break;
                default:
                    chars[i] ^= 0x56;
            }
        }

        return new String(chars).intern();
    }
}
