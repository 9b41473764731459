/*
 * Mutable holder for an enabled switch, a host and a port. The three-argument constructor and the
 * setters check the host with Assert.isValidString and the port with Assert.isValidPort before
 * storing them. toString joins the static labels with the field values.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;

public class JmxServiceConfiguration {

    private boolean enabled;
    private String host;
    private int port;

    private static final String[] labels = {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))
    };

    public JmxServiceConfiguration(boolean enabled, String host, int port) {

        this.enabled = enabled;
        Assert.isValidString(host);
        this.host = host;
        // The host check runs first, so an invalid host throws before the port is examined.
        Assert.isValidPort(port);
        this.port = port;
    }

    /**
     * Leaves enabled false, host null and port 0, and none of these defaults go through the Assert
     * checks.
     */
    public JmxServiceConfiguration() {
    }

    public boolean isEnabled() {

        return enabled;
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }

    public String getHost() {

        return host;
    }

    public void setHost(String host) {

        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {

        return port;
    }

    public void setPort(int port) {

        // The check runs before the assignment, so a rejected port keeps the previous value.
        Assert.isValidPort(port);
        this.port = port;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        // On a no-argument instance, the host prints as null and the port as 0.
        return labels[0] + enabled +
            labels[1] + host +
            '\'' +
            labels[2] + port +
            '}';
    }

    private static char[] toXorChars(String value) {

        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x2c;

        return chars;
    }

    private static String decodeXor(char[] chars) {

        int i, j;
        // Each character is XORed with one of five keys chosen by its index mod 5. For example,
        // index 8 gives 8 % 5 = 3 and is XORed with 0x35.
        for (i = 0, j = chars.length; i < j; i += 1) {
            switch (i % 5) {
                case 0 :
                    chars[i] ^= 0x0e;
                    break;
                case 1 :
                    chars[i] ^= 0x40;
                    break;
                case 2 :
                    chars[i] ^= 0x45;
                    break;
                case 3 :
                    chars[i] ^= 0x35;
                    break;
                default:
                    chars[i] ^= 0x2c;
            }
        }

        return new String(chars).intern();
    }
}
