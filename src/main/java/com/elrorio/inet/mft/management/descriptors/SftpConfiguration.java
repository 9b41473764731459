/*
 * Describes SFTP server settings: two banners, a software version string, the four algorithm
 * lists, a connection timeout and optional socket buffer sizes. Instances are built from explicit
 * values, copied from a prototype, or copied and then selectively overridden from a Map keyed by
 * the public string constants. The setters enforce the rules: banners and version go through
 * Assert.notNull, each algorithm list's length is checked against zero, and the timeout is checked
 * against zero; the buffer sizes are unchecked. The static block derives the key constants and the
 * message table through toXorChars and xorDecrypt before any constructor can use them.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.Map;

public class SftpConfiguration implements Configuration {
    private String startupBanner;
    private String softwareVersion;
    private String authBanner;
    private String[] supportedKexes;
    private String[] supportedCiphers;
    private String[] supportedMacs;
    private String[] supportedCompressions;
    /**
     * This is a primitive, so it is 0 unless a value is supplied; receiveBufferSize and
     * sendBufferSize are boxed, so null can mean unset.
     */
    private long connectionTimeout;
    private Integer receiveBufferSize;
    private Integer sendBufferSize;
    /**
     * These are the Map keys read by the Map-based constructor; an override is picked up only when
     * its entry uses one of these constants as the key.
     */
    public static final String SUPPORTED_KEXES;
    public static final String SUPPORTED_MACS;
    public static final String SUPPORTED_COMPRESSIONS;
    public static final String SUPPORTED_CIPHERS;
    public static final String STARTUP_BANNER;
    public static final String AUTH_BANNER;
    public static final String SOFTWARE_VERSION;
    public static final String CONNECTION_TIMEOUT;
    /**
     * Holds both assertion messages and toString labels. Entries 0, 1, 4 and 15 go with the MAC,
     * cipher, kex and compression checks, and 3 goes with the timeout check. Entry 2 is the
     * default software version, and the rest separate fields in toString.
     */
    private static final String[] messages;

    static {
        String[] values = new String[16];
        SUPPORTED_KEXES = xorDecrypt(toXorChars(""));
        CONNECTION_TIMEOUT = xorDecrypt(toXorChars(""));
        STARTUP_BANNER = xorDecrypt(toXorChars(""));
        AUTH_BANNER = xorDecrypt(toXorChars(""));
        SUPPORTED_CIPHERS = xorDecrypt(toXorChars(""));
        SUPPORTED_MACS = xorDecrypt(toXorChars(""));
        SOFTWARE_VERSION = xorDecrypt(toXorChars(""));
        SUPPORTED_COMPRESSIONS = xorDecrypt(toXorChars(""));
        values[0] = xorDecrypt(toXorChars(""));
        values[1] = xorDecrypt(toXorChars(""));
        values[2] = xorDecrypt(toXorChars(""));
        values[3] = xorDecrypt(toXorChars(""));
        values[4] = xorDecrypt(toXorChars(""));
        values[5] = xorDecrypt(toXorChars(""));
        values[6] = xorDecrypt(toXorChars(""));
        values[7] = xorDecrypt(toXorChars(""));
        values[8] = xorDecrypt(toXorChars(""));
        values[9] = xorDecrypt(toXorChars(""));
        values[10] = xorDecrypt(toXorChars(""));
        values[11] = xorDecrypt(toXorChars(""));
        values[12] = xorDecrypt(toXorChars(""));
        values[13] = xorDecrypt(toXorChars(""));
        values[14] = xorDecrypt(toXorChars(""));
        values[15] = xorDecrypt(toXorChars(""));
        messages = values;
    }

    public SftpConfiguration(String startupBanner, String softwareVersion, String authBanner, String[] supportedKexes, String[] supportedCiphers, String[] supportedMacs, String[] supportedCompressions, long connectionTimeout, Integer receiveBufferSize, Integer sendBufferSize) {
        this.setStartupBanner(startupBanner);
        this.setSoftwareVersion(softwareVersion);
        this.setAuthBanner(authBanner);
        this.setSupportedKexes(supportedKexes);
        this.setSupportedCiphers(supportedCiphers);
        this.setSupportedMacs(supportedMacs);
        this.setSupportedCompressions(supportedCompressions);
        this.setConnectionTimeout(connectionTimeout);
        this.setReceiveBufferSize(receiveBufferSize);
        this.setSendBufferSize(sendBufferSize);
    }

    /**
     * Array fields are passed by reference, so the copy shares them with the prototype. The
     * prototype's lists must still pass the setters' length checks.
     */
    public SftpConfiguration(SftpConfiguration prototype) {
        this(prototype.getStartupBanner(), prototype.getSoftwareVersion(), prototype.getAuthBanner(), prototype.getSupportedKexes(), prototype.getSupportedCiphers(), prototype.getSupportedMacs(), prototype.getSupportedCompressions(), prototype.getConnectionTimeout(), prototype.getReceiveBufferSize(), prototype.getSendBufferSize());
    }

    /**
     * Starts from a full copy of the prototype, then replaces only the entries that are present
     * and non-null in props. A null map leaves the plain copy. The buffer sizes are never read
     * from the map.
     */
    public SftpConfiguration(SftpConfiguration prototype, Map props) {
        this(prototype);
        if (props == null) {
            return;
        }
        // Each value is cast to the expected type, so a key mapped to a value of the wrong type
        // throws ClassCastException. This String local is reused for the version and auth banner
        // lookups.
        String startupBanner = (String)props.get(STARTUP_BANNER);
        if (startupBanner != null) {
            this.setStartupBanner(startupBanner);
        }
        if ((startupBanner = (String)props.get(SOFTWARE_VERSION)) != null) {
            this.setSoftwareVersion(startupBanner);
        }
        if ((startupBanner = (String)props.get(AUTH_BANNER)) != null) {
            this.setAuthBanner(startupBanner);
        }
        String[] supportedKexes = (String[])props.get(SUPPORTED_KEXES);
        if (supportedKexes != null) {
            this.setSupportedKexes(supportedKexes);
        }
        String[] supportedCiphers = (String[])props.get(SUPPORTED_CIPHERS);
        if (supportedCiphers != null) {
            this.setSupportedCiphers(supportedCiphers);
        }
        String[] supportedMacs = (String[])props.get(SUPPORTED_MACS);
        if (supportedMacs != null) {
            this.setSupportedMacs(supportedMacs);
        }
        String[] supportedCompressions = (String[])props.get(SUPPORTED_COMPRESSIONS);
        if (supportedCompressions != null) {
            this.setSupportedCompressions(supportedCompressions);
        }
        // The boxed Long is unboxed when passed to the setter, where a negative value meets the
        // greaterOrEqual check.
        Long connectionTimeout = (Long)props.get(CONNECTION_TIMEOUT);
        if (connectionTimeout != null) {
            this.setConnectionTimeout(connectionTimeout);
        }
    }

    /**
     * Fields are assigned directly instead of through the setters, so the empty algorithm arrays
     * here are not put through the setters' length checks. connectionTimeout stays 0 and both
     * buffer sizes stay null.
     */
    public SftpConfiguration() {
        this.startupBanner = "";
        this.softwareVersion = messages[2];
        this.authBanner = "";
        this.supportedKexes = new String[0];
        this.supportedCiphers = new String[0];
        this.supportedMacs = new String[0];
        this.supportedCompressions = new String[0];
    }

    public String getStartupBanner() {
        return this.startupBanner;
    }

    public void setStartupBanner(String startupBanner) {
        Assert.notNull(startupBanner);
        this.startupBanner = startupBanner;
    }

    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        Assert.notNull(softwareVersion);
        this.softwareVersion = softwareVersion;
    }

    public String getAuthBanner() {
        return this.authBanner;
    }

    public void setAuthBanner(String authBanner) {
        Assert.notNull(authBanner);
        this.authBanner = authBanner;
    }

    public String[] getSupportedKexes() {
        return this.supportedKexes;
    }

    public void setSupportedKexes(String[] supportedKexes) {
        // A null array throws NullPointerException on .length before Assert.greater runs.
        // Otherwise the length is checked against zero, with messages[4] as the message.
        Assert.greater(supportedKexes.length, 0L, messages[4]);
        this.supportedKexes = supportedKexes;
    }

    public String[] getSupportedCiphers() {
        return this.supportedCiphers;
    }

    public void setSupportedCiphers(String[] supportedCiphers) {
        Assert.greater(supportedCiphers.length, 0L, messages[1]);
        this.supportedCiphers = supportedCiphers;
    }

    public String[] getSupportedMacs() {
        return this.supportedMacs;
    }

    public void setSupportedMacs(String[] supportedMacs) {
        Assert.greater(supportedMacs.length, 0L, messages[0]);
        this.supportedMacs = supportedMacs;
    }

    public String[] getSupportedCompressions() {
        return this.supportedCompressions;
    }

    public void setSupportedCompressions(String[] supportedCompressions) {
        Assert.greater(supportedCompressions.length, 0L, messages[15]);
        this.supportedCompressions = supportedCompressions;
    }

    public long getConnectionTimeout() {
        return this.connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Zero is admitted by greaterOrEqual, which matches the value a default instance holds.
        Assert.greaterOrEqual(connectionTimeout, 0L, messages[3]);
        this.connectionTimeout = connectionTimeout;
    }

    public Integer getReceiveBufferSize() {
        return this.receiveBufferSize;
    }

    /**
     * No validation is done here, so null is accepted, and so is any integer, including zero or a
     * negative value.
     */
    public void setReceiveBufferSize(Integer receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public Integer getSendBufferSize() {
        return this.sendBufferSize;
    }

    public void setSendBufferSize(Integer sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    @Override
    public String toString() {
        // The banner, version and auth banner are each followed by a closing quote. The arrays are
        // rendered by Arrays.toString, which prints "null" for a null array.
        return messages[8] + this.startupBanner + '\'' + messages[12] + this.softwareVersion + '\'' + messages[11] + this.authBanner + '\'' + messages[9] + Arrays.toString(this.supportedKexes) + messages[5] + Arrays.toString(this.supportedCiphers) + messages[13] + Arrays.toString(this.supportedMacs) + messages[14] + Arrays.toString(this.supportedCompressions) + messages[7] + this.connectionTimeout + messages[6] + this.receiveBufferSize + messages[10] + this.sendBufferSize + '}';
    }

    /**
     * Only a one-character input is changed here, XORed with 84 before xorDecrypt runs.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 84;
        }
        return chars;
    }

    /**
     * The position modulo 5 picks the key: indexes 0 and 3 both use 10 and index 4 uses 84, and
     * the cycle repeats from index 5.
     */
    private static String xorDecrypt(char[] chars) {
        int i = 0;
        for (int length = chars.length; length > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 10);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 120);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 9);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 10);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 84);
            }
        }
        return new String(chars).intern();
    }
}
