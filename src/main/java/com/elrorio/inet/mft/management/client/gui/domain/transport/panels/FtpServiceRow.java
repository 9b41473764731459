/*
 * Table-row view of an FtpServiceDescriptor, created by FtpTransportHandler for TransportEvents
 * carrying such a descriptor. The name is a constant prefix plus the descriptor's type. Host, port
 * and binding checks use the descriptor's own host and port.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportInfo;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.net.NetTools;

class FtpServiceRow implements TransportInfo {

    private final FtpServiceDescriptor descriptor;

    private static final String[] labels = new String[]{
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    public FtpServiceRow(FtpServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        // Joins the labels[1] prefix with the descriptor's type string.
        return labels[1] + descriptor.getType();
    }

    public String getHost2() {
        return descriptor.getHost();
    }

    public String getPath() {
        // The port is shown as decimal text. The URL column stays empty for FTP rows.
        return Integer.toString(descriptor.getPort());
    }

    public String getUrl() {
        return "";
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean isAllowed(String username) {
        // False whenever the descriptor type equals labels[0], whatever the username. Otherwise it
        // is true only when username equals the key alias. equals is called on username, so
        // username must not be null.
        return !descriptor.getType().equals(labels[0]) && username.equals(descriptor.getKeyAlias());
    }

    public boolean isValid(String host, int port) {
        // Matching is delegated to NetTools.sameBinding, using the descriptor's host and port.
        return NetTools.sameBinding(host, port, descriptor.getHost(), descriptor.getPort());
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value gets an extra XOR with the fifth key value before xorToString
        // runs.
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x27);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorToString(char[] chars) {
        int i = 0;
        int count = chars.length;
        while (i < count) {
            int mask;
            // The key value is selected by position modulo 5 and repeats every five characters.
            switch (i % 5) {
                case 0:
                    mask = 0x0b;
                    break;
                case 1:
                    mask = 0x2e;
                    break;
                case 2:
                    mask = 0x36;
                    break;
                case 3:
                    mask = 0x7e;
                    break;
                default:
                    mask = 0x27;
                    break;
            }
            chars[i] = (char) ((int) chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }
}
