/*
 * Holds the mail service settings: server address and connection type, credentials, key aliases,
 * sender, debug file, ad-hoc transfer and password-protection options, link expiry range and a
 * default download limit. The full constructor passes every argument through its setter in
 * declaration order, so it applies the same checks and stops at the first failing assertion. The
 * port must lie in 1..65535, and linkExpiresRange and every string field except debugFile must be
 * non-null. The int and boolean options are accepted without checks. The no-arg constructor only
 * sets a default of 5 downloads and RANDOM_PASSWORD, so the strings and the range stay null until
 * their setters run.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class EmailServiceConfiguration {
    /**
     * These are the codes for passwordProtectionType, but the setter does not restrict the field
     * to these two values.
     */
    public static final int RANDOM_PASSWORD = 1;
    public static final int CUSTOM_PASSWORD = 2;

    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private String encryptionKeyAlias;
    private String signingKeyAlias;
    private String sender;
    private String debugFile;
    private boolean enableAdHocTransfer;
    private boolean enablePasswordProtection;
    private int passwordProtectionType;
    private boolean enabled;
    private LinkExpiresRange linkExpiresRange;
    private int maxDownloadsDefault;

    // Masked texts used by the port check and toString()
    private static final String[] STRINGS = {unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))};

    /**
     * setHost runs first, so a null host fails before the port is checked; with a valid host, a
     * port of 0 fails at setPort.
     */
    public EmailServiceConfiguration(String host, int port, String connectionType, String username, String password,
                                     String encryptionKeyAlias, String signingKeyAlias, String sender, String debugFile,
                                     boolean enableAdHocTransfer, boolean enablePasswordProtection,
                                     int passwordProtectionType, boolean enabled,
                                     LinkExpiresRange linkExpiresRange,
                                     int maxDownloadsDefault) {
        setHost(host);
        setPort(port);
        setConnectionType(connectionType);
        setUsername(username);
        setPassword(password);
        setEncryptionKeyAlias(encryptionKeyAlias);
        setSigningKeyAlias(signingKeyAlias);
        setSender(sender);
        setDebugFile(debugFile);
        setEnableAdHocTransfer(enableAdHocTransfer);
        setEnablePasswordProtection(enablePasswordProtection);
        setPasswordProtectionType(passwordProtectionType);
        setEnabled(enabled);
        setLinkExpiresRange(linkExpiresRange);
        setMaxDownloadsDefault(maxDownloadsDefault);
    }

    /**
     * All other fields keep Java defaults: null references, port 0 and false flags.
     */
    public EmailServiceConfiguration() {
        setMaxDownloadsDefault(5);
        setPasswordProtectionType(RANDOM_PASSWORD);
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

    /**
     * The bounds are inclusive, so 1 and 65535 pass while 0 and 65536 fail, with STRINGS[0] as the
     * message.
     */
    public void setPort(int port) {
        Assert.inRangeInclusive(port, 1L, 65535L, STRINGS[0]);
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        Assert.notNull(connectionType);
        this.connectionType = connectionType;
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

    public String getEncryptionKeyAlias() {
        return encryptionKeyAlias;
    }

    public void setEncryptionKeyAlias(String encryptionKeyAlias) {
        Assert.notNull(encryptionKeyAlias);
        this.encryptionKeyAlias = encryptionKeyAlias;
    }

    public String getSigningKeyAlias() {
        return signingKeyAlias;
    }

    public void setSigningKeyAlias(String signingKeyAlias) {
        Assert.notNull(signingKeyAlias);
        this.signingKeyAlias = signingKeyAlias;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        Assert.notNull(sender);
        this.sender = sender;
    }

    public String getDebugFile() {
        return debugFile;
    }

    /**
     * This is the only string setter without a null check, so the debug file may be left unset.
     */
    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    public boolean isEnableAdHocTransfer() {
        return enableAdHocTransfer;
    }

    public void setEnableAdHocTransfer(boolean enableAdHocTransfer) {
        this.enableAdHocTransfer = enableAdHocTransfer;
    }

    public boolean isEnablePasswordProtection() {
        return enablePasswordProtection;
    }

    public void setEnablePasswordProtection(boolean enablePasswordProtection) {
        this.enablePasswordProtection = enablePasswordProtection;
    }

    public int getPasswordProtectionType() {
        return passwordProtectionType;
    }

    /**
     * The value is not validated; codes other than RANDOM_PASSWORD and CUSTOM_PASSWORD are stored
     * as given.
     */
    public void setPasswordProtectionType(int passwordProtectionType) {
        this.passwordProtectionType = passwordProtectionType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LinkExpiresRange getLinkExpiresRange() {
        return linkExpiresRange;
    }

    public void setLinkExpiresRange(LinkExpiresRange linkExpiresRange) {
        Assert.notNull(linkExpiresRange);
        this.linkExpiresRange = linkExpiresRange;
    }

    public int getMaxDownloadsDefault() {
        return maxDownloadsDefault;
    }

    /**
     * The value is not validated; zero or negative counts are stored as given.
     */
    public void setMaxDownloadsDefault(int maxDownloadsDefault) {
        this.maxDownloadsDefault = maxDownloadsDefault;
    }

    /**
     * Builds the text from labelled fields in a fixed order. The password value is never appended,
     * a null debugFile prints as null, and linkExpiresRange contributes its own toString.
     */
    @Override
    public String toString() {
        boolean previousFlag = WebConfiguration.debugEnabled;
        String s = STRINGS[10] + host + '\'' +
                STRINGS[9] + port +
                STRINGS[11] + connectionType + '\'' +
                STRINGS[4] + username + '\'' +
                STRINGS[13] +
                STRINGS[5] + encryptionKeyAlias + '\'' +
                STRINGS[6] + signingKeyAlias + '\'' +
                STRINGS[15] + sender + '\'' +
                STRINGS[14] + debugFile + '\'' +
                STRINGS[7] + enableAdHocTransfer +
                STRINGS[12] + enablePasswordProtection +
                STRINGS[1] + passwordProtectionType +
                STRINGS[3] + enabled +
                STRINGS[8] + linkExpiresRange +
                STRINGS[2] + maxDownloadsDefault +
                '}';
        if (AbstractEvent.flowFlag) {
            WebConfiguration.debugEnabled = !previousFlag;
        }
        return s;
    }

    /**
     * Only a one-character text is XORed here, with 0x1c, before unmask runs.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    /**
     * The keys cycle by index modulo 5, so index 5 wraps back to key 27; the result is interned.
     */
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
