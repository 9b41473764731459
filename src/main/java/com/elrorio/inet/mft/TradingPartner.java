/*
 * Describes a remote partner to connect to: contact details, host, port, protocol name, login
 * credentials, an optional key provider and an optional command sent after an FTP login. Static
 * tables list the six protocol names and give, per name, a default port and two usage flags. The
 * constructor and setters assert non-null for name, company, email, host, protocol and username
 * and check the port through Assert.isValidPort, while password, keyProvider and
 * ftpPostLoginCommand may be null.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

@SuppressObfuscation
public class TradingPartner {

    /**
     * These constants must stay declared above PROTOCOLS and the maps, because static fields
     * initialize in textual order and moving them below would leave those tables holding null.
     */
    public static final String PROTOCOL_FTP = decode(toXorBuffer(""));
    public static final String PROTOCOL_FTPS_IMPLICIT = decode(toXorBuffer(""));
    public static final String PROTOCOL_FTPS_EXPLICIT = decode(toXorBuffer(""));
    public static final String PROTOCOL_SFTP = decode(toXorBuffer(""));
    public static final String PROTOCOL_WEBDAV = decode(toXorBuffer(""));
    public static final String PROTOCOL_WEBDAV_SSL = decode(toXorBuffer(""));
    /**
     * The maps below are keyed by the same constants, so adding a protocol means adding it to each
     * map as well, or lookups for it return null.
     */
    public static final String[] PROTOCOLS =
            new String[] {
                    PROTOCOL_FTP,
                    PROTOCOL_FTPS_IMPLICIT,
                    PROTOCOL_FTPS_EXPLICIT,
                    PROTOCOL_SFTP,
                    PROTOCOL_WEBDAV,
                    PROTOCOL_WEBDAV_SSL
            };
    /**
     * Explicit FTPS shares port 21 with plain FTP because it upgrades on the same control
     * connection, while implicit FTPS starts encrypted on 990.
     */
    public static final Map<String, Integer> DEFAULT_PORTS =
            CollectionTools.map(
                    Pair.pair(PROTOCOL_FTP, 21),
                    Pair.pair(PROTOCOL_FTPS_EXPLICIT, 21),
                    Pair.pair(PROTOCOL_FTPS_IMPLICIT, 990),
                    Pair.pair(PROTOCOL_SFTP, 22),
                    Pair.pair(PROTOCOL_WEBDAV, 80),
                    Pair.pair(PROTOCOL_WEBDAV_SSL, 443)
            );
    /**
     * True for both FTPS variants and SFTP, false for plain FTP and both WebDAV entries.
     */
    public static final Map<String, Boolean> KEY_USAGE =
            CollectionTools.map(
                    Pair.pair(PROTOCOL_FTP, false),
                    Pair.pair(PROTOCOL_FTPS_EXPLICIT, true),
                    Pair.pair(PROTOCOL_FTPS_IMPLICIT, true),
                    Pair.pair(PROTOCOL_SFTP, true),
                    Pair.pair(PROTOCOL_WEBDAV, false),
                    Pair.pair(PROTOCOL_WEBDAV_SSL, false)
            );
    /**
     * True only for the three FTP-family protocols, matching the purpose of the
     * ftpPostLoginCommand field.
     */
    public static final Map<String, Boolean> FTP_POST_LOGIN_COMMAND_USAGE =
            CollectionTools.map(
                    Pair.pair(PROTOCOL_FTP, true),
                    Pair.pair(PROTOCOL_FTPS_EXPLICIT, true),
                    Pair.pair(PROTOCOL_FTPS_IMPLICIT, true),
                    Pair.pair(PROTOCOL_SFTP, false),
                    Pair.pair(PROTOCOL_WEBDAV, false),
                    Pair.pair(PROTOCOL_WEBDAV_SSL, false)
            );

    private String name;
    private String company;
    private String email;
    private String host;
    private int port;
    private String protocol;
    private String username;
    private String password;
    private KeyProvider keyProvider;
    private String ftpPostLoginCommand;
    /**
     * toString labels, decoded once at class load and used in a fixed non-sequential index order.
     */
    private static final String[] strings = {
            decode(toXorBuffer("")),
            decode(toXorBuffer("")),
            decode(toXorBuffer("")),
            decode(toXorBuffer("")),
            decode(toXorBuffer("")),
            decode(toXorBuffer("")),
            decode(toXorBuffer("")),
            decode(toXorBuffer("")),
            decode(toXorBuffer("")),
            decode(toXorBuffer(""))
    };

    public TradingPartner(String name,
                          String company,
                          String email,
                          String host,
                          int port,
                          String protocol,
                          String username,
                          String password,
                          KeyProvider keyProvider, String ftpPostLoginCommand) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(company);
        this.company = company;
        Assert.notNull(email);
        this.email = email;
        Assert.notNull(host);
        this.host = host;
        // The port goes through Assert.isValidPort instead of a null check, and the last three
        // fields are stored without any check.
        Assert.isValidPort(port);
        this.port = port;
        Assert.notNull(protocol);
        this.protocol = protocol;
        Assert.notNull(username);
        this.username = username;
        this.password = password;
        this.keyProvider = keyProvider;
        this.ftpPostLoginCommand = ftpPostLoginCommand;
    }

    public TradingPartner() {
        // Runs the full constructor, so the same asserts apply, with a non-null value for each
        // checked field and port 1; the key provider starts null.
        this("", "", "", "", 1, "", "", "", null, "");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        Assert.notNull(company);
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        Assert.notNull(email);
        this.email = email;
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

    public String getProtocol() {
        return protocol;
    }

    /**
     * Any non-null string is accepted, not only a member of PROTOCOLS, so map lookups by this
     * protocol can return null for an unknown name.
     */
    public void setProtocol(String protocol) {
        Assert.notNull(protocol);
        this.protocol = protocol;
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

    /**
     * Like the constructor, the password, key provider and post-login command setters accept null.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public KeyProvider getKeyProvider() {
        return keyProvider;
    }

    public void setKeyProvider(KeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    public String getFtpPostLoginCommand() {
        return ftpPostLoginCommand;
    }

    public void setFtpPostLoginCommand(String ftpPostLoginCommand) {
        this.ftpPostLoginCommand = ftpPostLoginCommand;
    }

    @Override
    public String toString() {
        // Each quoted string field gets its closing quote here; port and keyProvider print bare,
        // keyProvider through its own toString or as null.
        return strings[2] + name + '\'' +
                strings[4] + company + '\'' +
                strings[5] + email + '\'' +
                strings[6] + host + '\'' +
                strings[3] + port +
                strings[0] + protocol + '\'' +
                strings[8] + username + '\'' +
                strings[9] + password + '\'' +
                strings[7] + keyProvider +
                strings[1] + ftpPostLoginCommand + '\'' +
                '}';
    }

    // first step of decoding an XOR-encoded string literal
    private static char[] toXorBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        // Index i uses the key for i % 5, so index 5 reuses the case 0 key; the finished String is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
