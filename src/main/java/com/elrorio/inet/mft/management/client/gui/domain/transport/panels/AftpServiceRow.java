/*
 * Table-row view of an AftpServiceDescriptor, created by AftpTransportHandler when a
 * TransportEvent carries such a descriptor. Host, port and binding checks all come from the
 * descriptor's address, and the name comes from its transport type.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportInfo;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.net.NetTools;

class AftpServiceRow implements TransportInfo {

    private static final String typePrefix = xorToString(toXorChars(""));

    private final AftpServiceDescriptor descriptor;

    public AftpServiceRow(AftpServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        // Joins the constant prefix and the enum constant name of the descriptor's transport type.
        return typePrefix + descriptor.getTransportType().name();
    }

    public String getHost2() {
        // The host column comes straight from the descriptor's address, so it changes only if the
        // descriptor does.
        return descriptor.getAddress().getHost();
    }

    public String getPath() {
        // The port is shown as decimal text in the column that ServiceTableModel labels as the
        // third.
        return Integer.toString(descriptor.getAddress().getPort());
    }

    public String getUrl() {
        // AFTP rows have no URL, so the fourth column is empty.
        return "";
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean isAllowed(String username) {
        // True only when username equals the descriptor's key alias. equals is called on the
        // alias, so a null username gives false.
        return descriptor.getKeyAlias().equals(username);
    }

    public boolean isValid(String host, int port) {
        // NetTools.sameBinding decides what counts as the same binding. This row only supplies its
        // own address host and port.
        return NetTools.sameBinding(host, port, descriptor.getAddress().getHost(), descriptor.getAddress().getPort());
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value gets an extra XOR with the fifth key value before xorToString
        // processes it.
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x05);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorToString(char[] chars) {
        int i = 0;
        int count = chars.length;
        while (i < count) {
            int mask;
            // The key value depends on position modulo 5 and repeats with that period.
            switch (i % 5) {
                case 0:
                    mask = 0x69;
                    break;
                case 1:
                    mask = 0x3b;
                    break;
                case 2:
                    mask = 0x2a;
                    break;
                case 3:
                    mask = 0x74;
                    break;
                default:
                    mask = 0x05;
                    break;
            }
            chars[i] = (char) ((int) chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }
}
