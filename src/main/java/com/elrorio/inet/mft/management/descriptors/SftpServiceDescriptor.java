/*
 * Identifies an SFTP listening endpoint by host and port, together with an authentication type and
 * a key alias. The constructor checks its fields only with Assert.notNull, while setHost and
 * setPort apply Assert.isValidString and Assert.isValidPort. Equality delegates to
 * NetTools.sameBinding on host and port alone. The static block builds the auth type constants and
 * labels, then assembles SUPPORTED_TYPES from constants it has already assigned.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.net.NetTools;

public class SftpServiceDescriptor implements TransportServiceDescriptor {
    private String host;
    private int port;
    private String authenticationType;
    private String keyAlias;
    /**
     * The no-argument constructor uses this port together with DEFAULT_AUTH, with messages[0] as
     * the host.
     */
    public static final int DEFAULT_PORT = 22;
    public static final String PASSWORD_AUTH;
    public static final String PK_AUTH;
    public static final String PWD_OR_PK_AUTH;
    public static final String PWD_AND_PK_AUTH;
    public static final String DEFAULT_AUTH;
    public static final String[] SUPPORTED_TYPES;
    private static final String[] messages;

    static {
        String[] values = new String[5];
        DEFAULT_AUTH = xorDecrypt(toXorChars(""));
        PASSWORD_AUTH = xorDecrypt(toXorChars(""));
        PK_AUTH = xorDecrypt(toXorChars(""));
        PWD_AND_PK_AUTH = xorDecrypt(toXorChars(""));
        PWD_OR_PK_AUTH = xorDecrypt(toXorChars(""));
        values[0] = xorDecrypt(toXorChars(""));
        values[1] = xorDecrypt(toXorChars(""));
        values[2] = xorDecrypt(toXorChars(""));
        values[3] = xorDecrypt(toXorChars(""));
        values[4] = xorDecrypt(toXorChars(""));
        messages = values;
        // This must come after the assignments above, because it reads four of the auth constants
        // that were just set.
        SUPPORTED_TYPES = new String[]{DEFAULT_AUTH, PK_AUTH, PWD_OR_PK_AUTH, PWD_AND_PK_AUTH};
    }

    /**
     * The port is stored here without the range check that setPort applies.
     */
    public SftpServiceDescriptor(String host, int port, String authenticationType, String keyAlias) {
        Assert.notNull(host);
        this.host = host;
        this.port = port;
        Assert.notNull(authenticationType);
        this.authenticationType = authenticationType;
        Assert.notNull(keyAlias);
        this.keyAlias = keyAlias;
    }

    /**
     * Reads the prototype's fields directly instead of going through its getters.
     */
    public SftpServiceDescriptor(SftpServiceDescriptor prototype) {
        this(prototype.host, prototype.port, prototype.authenticationType, prototype.keyAlias);
    }

    public SftpServiceDescriptor() {
        this(messages[0], 22, DEFAULT_AUTH, "");
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    public String getAuthenticationType() {
        return this.authenticationType;
    }

    public void setAuthenticationType(String authenticationType) {
        Assert.notNull(authenticationType);
        this.authenticationType = authenticationType;
    }

    public String getKeyAlias() {
        return this.keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        Assert.notNull(keyAlias);
        this.keyAlias = keyAlias;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        SftpServiceDescriptor that = (SftpServiceDescriptor)o;
        // Only host and port decide equality, so two descriptors that differ just in
        // authenticationType or keyAlias can compare equal.
        return NetTools.sameBinding(this.getHost(), this.getPort(), that.getHost(), that.getPort());
    }

    @Override
    public int hashCode() {
        // Combines host and port with the usual 31 multiplier: host "a" (hash 97) with port 22
        // gives 97*31+22 = 3029.
        int result = this.host.hashCode();
        result = 31 * result + this.port;
        return result;
    }

    @Override
    public String toString() {
        // The host, auth type and key alias are quoted, and the port is printed bare.
        return messages[4] + this.host + '\'' + messages[2] + this.port + messages[1] + this.authenticationType + '\'' + messages[3] + this.keyAlias + '\'' + '}';
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 124;
        }
        return chars;
    }

    /**
     * A one-character input was first XORed with 124 in toXorChars. This method then cycles the
     * keys 120, 64, 66, 63 and 124 by position and interns the result.
     */
    private static String xorDecrypt(char[] chars) {
        int i = 0;
        for (int length = chars.length; length > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 120);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 64);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 66);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 63);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 124);
            }
        }
        return new String(chars).intern();
    }
}
