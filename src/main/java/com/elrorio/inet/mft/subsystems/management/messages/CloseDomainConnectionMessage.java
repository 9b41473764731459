/*
 * Names one connection to be closed in a domain, by domain name plus the local and remote address
 * and port, and carries it across a management connection. accept passes the message and the
 * connection to Handler.handle for typed dispatch. The full constructor rejects a null domain name
 * or null addresses, and setDomainName also rejects null. Ports are stored exactly as given. The
 * no-argument constructor leaves the strings null and the ports at zero until the setters are
 * called.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class CloseDomainConnectionMessage implements Message<CloseDomainConnectionMessage.Handler> {

    /**
     * Five labels for toString, each derived once at class load by decodeChars and decodeString.
     * toString uses them in the order 1, 0, 2, 4, 3, not in index order, so changing the array
     * means checking that mapping.
     */
    private static final String[] labels = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
    private String domainName;
    private String localAddress;
    private int localPort;
    private String remoteAddress;
    private int remotePort;

    public CloseDomainConnectionMessage(String domainName,
                                        String localAddress, int localPort,
                                        String remoteAddress, int remotePort) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(localAddress);
        this.localAddress = localAddress;
        this.localPort = localPort;
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
    }

    public CloseDomainConnectionMessage() {
    }

    public void accept(CloseDomainConnectionMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The domain name and both addresses are followed by an apostrophe, while the two ports
        // are appended as plain ints with no closing mark; a closing brace ends the text.
        builder.append(labels[1]);
        builder.append(domainName);
        builder.append('\'');
        builder.append(labels[0]);
        builder.append(localAddress);
        builder.append('\'');
        builder.append(labels[2]);
        builder.append(localPort);
        // labels[4] goes before the remote address and labels[3] before the remote port; this swap
        // relative to their index order is intended by the mapping above.
        builder.append(labels[4]);
        builder.append(remoteAddress);
        builder.append('\'');
        builder.append(labels[3]);
        builder.append(remotePort);
        builder.append('}');

        return builder.toString();
    }

    // Single-character strings get an extra XOR before decodeString
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        // An empty literal does not enter this branch and is returned as an empty array.
        if (1 == chars.length) {
            chars[0] ^= 90;
        }

        return chars;
    }

    // XORs each character with a five-value rotating key
    private static String decodeString(char chars[]) {
        int i = 0;
        // The key slot comes from i % 5, so index 9 uses the shared case 4/default key. The array
        // is updated in place and the result is interned.
        for (int k = (chars).length; k > i; i++) {
            char j;

            switch (i % 5) {
                case 0:
                    j = 122;
                    break;

                case 1:
                    j = 103;
                    break;

                case 2:
                    j = 48;
                    break;

                case 3:
                    j = 112;
                    break;

                case 4:
                    // fall through
                default:
                    j = 90;
                    break;
            }

            chars[i] ^= j;
        }

        return (new String(chars)).intern();
    }

    /**
     * Typed callback for consumers of close-connection requests, called from accept.
     */
    public interface Handler extends Message.HandlerBase {

        void handle(CloseDomainConnectionMessage message, ManagementConnection connection);
    }
}
