/*
 * Connection settings for a manager endpoint: host, port, timeout, username and password. The
 * five-argument constructor and every setter apply the same rules: non-null strings, a port
 * accepted by Assert.isValidPort and a timeout of at least 0. The no-arg constructor delegates
 * with STRINGS[0] as the host, port 10880, timeout 0 and empty username and password, so a default
 * instance passes every check. isSameBinding compares host and port through NetTools.sameBinding.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.net.NetTools;

@SuppressObfuscation
public class ManagerConfiguration {

    private String host;
    private int port;
    private long connectionTimeout;
    private String username;
    private String password;

    // Masked texts used as the default host, by the timeout checks and by toString()
    private static final String[] STRINGS = {unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))};

    public ManagerConfiguration(String host, int port, long connectionTimeout, String username,
                                String password) {
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        // Zero is allowed, so the default timeout of 0 passes, while -1 would fail.
        Assert.greaterOrEqual(connectionTimeout, 0L, STRINGS[1]);
        this.connectionTimeout = connectionTimeout;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
    }

    public ManagerConfiguration() {
        // STRINGS is static and is initialized when the class loads, before any constructor runs,
        // so it can supply the default host here.
        this(STRINGS[0], 10880, 0L, "", "");
    }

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

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        Assert.greaterOrEqual(connectionTimeout, 0L, STRINGS[7]);
        this.connectionTimeout = connectionTimeout;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    /**
     * The argument must be non-null, because its host and port are read directly.
     */
    public boolean isSameBinding(ManagerConfiguration managerConfiguration) {
        return NetTools.sameBinding(getHost(), getPort(), managerConfiguration.getHost(), managerConfiguration
                .getPort());
    }

    @Override
    public String toString() {
        // The password value is never appended to the text.
        return STRINGS[6] + host + '\'' +
                STRINGS[2] + port +
                STRINGS[4] + connectionTimeout +
                STRINGS[3] + username + '\'' +
                STRINGS[5] +
                '}';
    }

    /**
     * Only a one-character text is XORed, here with 0x59.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    /**
     * The keys repeat by index modulo 5, and the result is interned so equal texts share one
     * instance.
     */
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
