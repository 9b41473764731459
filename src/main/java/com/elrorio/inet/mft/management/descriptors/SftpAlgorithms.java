/*
 * Holds the four SSH algorithm lists (key exchange, cipher, MAC, compression) as a Configuration
 * value. Each list is set through a setter that checks it with Assert.notNull, and every
 * constructor routes through those setters. The copy constructor passes the prototype's array
 * references, so a copy shares its arrays with the original. The static block builds the label
 * strings that toString places between the lists, using toXorChars and then xorDecrypt.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

import java.util.Arrays;

public class SftpAlgorithms implements Configuration {
    private String[] supportedKexes;
    private String[] supportedCiphers;
    private String[] supportedMacs;
    private String[] supportedCompressions;
    /**
     * Label text for toString, used out of index order there: 1 precedes the key exchanges, 3 the
     * ciphers, 2 the MACs and 0 the compressions.
     */
    private static final String[] messages;

    static {
        String[] values = new String[4];
        values[0] = xorDecrypt(toXorChars(""));
        values[1] = xorDecrypt(toXorChars(""));
        values[2] = xorDecrypt(toXorChars(""));
        values[3] = xorDecrypt(toXorChars(""));
        messages = values;
    }

    public SftpAlgorithms(String[] supportedKexes, String[] supportedCiphers, String[] supportedMacs, String[] supportedCompressions) {
        this.setSupportedKexes(supportedKexes);
        this.setSupportedCiphers(supportedCiphers);
        this.setSupportedMacs(supportedMacs);
        this.setSupportedCompressions(supportedCompressions);
    }

    /**
     * The arrays are not duplicated, so a later element change made through either object is
     * visible in both.
     */
    public SftpAlgorithms(SftpAlgorithms prototype) {
        this(prototype.getSupportedKexes(), prototype.getSupportedCiphers(), prototype.getSupportedMacs(), prototype.getSupportedCompressions());
    }

    /**
     * Empty arrays pass the null checks, so a default instance has four empty lists rather than
     * nulls.
     */
    public SftpAlgorithms() {
        this(new String[0], new String[0], new String[0], new String[0]);
    }

    public String[] getSupportedKexes() {
        return this.supportedKexes;
    }

    public void setSupportedKexes(String[] supportedKexes) {
        Assert.notNull(supportedKexes);
        this.supportedKexes = supportedKexes;
    }

    public String[] getSupportedCiphers() {
        return this.supportedCiphers;
    }

    public void setSupportedCiphers(String[] supportedCiphers) {
        Assert.notNull(supportedCiphers);
        this.supportedCiphers = supportedCiphers;
    }

    public String[] getSupportedMacs() {
        return this.supportedMacs;
    }

    public void setSupportedMacs(String[] supportedMacs) {
        Assert.notNull(supportedMacs);
        this.supportedMacs = supportedMacs;
    }

    public String[] getSupportedCompressions() {
        return this.supportedCompressions;
    }

    public void setSupportedCompressions(String[] supportedCompressions) {
        Assert.notNull(supportedCompressions);
        this.supportedCompressions = supportedCompressions;
    }

    @Override
    public String toString() {
        return messages[1] + Arrays.toString(this.supportedKexes) + messages[3] + Arrays.toString(this.supportedCiphers) + messages[2] + Arrays.toString(this.supportedMacs) + messages[0] + Arrays.toString(this.supportedCompressions) + '}';
    }

    /**
     * Only a one-character input is altered here, XORed with 94; empty or longer input passes
     * through unchanged to xorDecrypt.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 94;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5, so index 6
     * uses the case-1 key 93. The array is changed in place, and interning the result means equal
     * labels share one String instance.
     */
    private static String xorDecrypt(char[] chars) {
        int i = 0;
        for (int length = chars.length; length > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 55);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 93);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 119);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 99);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 94);
            }
        }
        return new String(chars).intern();
    }
}
