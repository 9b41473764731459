/*
 * Holds connection settings for a document viewer: a host, a port, a customer id and a license
 * key. Both constructors pass every value through the setters, so the null checks and the port
 * check apply however an instance is made. Equality and hashing cover all four fields.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;

public class DocumentViewerConfiguration implements Configuration {

    private String host;
    private int port;
    private String customerId;
    private String licenseKey;

    /**
     * Defaults to an empty host, customer id and license key with port 18580, all passed through
     * the same setters as any other values.
     */
    public DocumentViewerConfiguration() {
        this("", 18580, "", "");
    }

    /**
     * Sets the values in field order; if a later setter's check throws, no object is returned, so
     * a partly set instance never reaches a caller.
     */
    public DocumentViewerConfiguration(String host, int port, String customerId, String licenseKey) {
        setHost(host);
        setPort(port);
        setCustomerId(customerId);
        setLicenseKey(licenseKey);
    }

    // management methods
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
     * The port is stored only after Assert.isValidPort returns for it.
     */
    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        Assert.notNull(customerId);
        this.customerId = customerId;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        Assert.notNull(licenseKey);
        this.licenseKey = licenseKey;
    }

    // standard methods
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocumentViewerConfiguration that = (DocumentViewerConfiguration) o;

        // Every constructor sets all four fields through the setters, so no instance reaches this
        // point with a field left unset by a constructor.
        return host.equals(that.host) && port == that.port &&
          customerId.equals(that.customerId) && licenseKey.equals(that.licenseKey);
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, with the multiplier 31; a host hash H and
        // port 18580 give H*31+18580 before the id and key hashes are added in the same way.
        int result = host.hashCode();
        result = 31 * result + port;
        result = 31 * result + customerId.hashCode();
        result = 31 * result + licenseKey.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return strings[3]+host+'\''+
          strings[1]+port+
          strings[0]+customerId+'\''+
          strings[2]+licenseKey+'\'' +
          '}';
    }

    // obfuscation methods
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 102;
        }
        return chars;
    }

    // xors each char with a key cycling over five values
    private static String decode(char[] chars) {
        for (int i=0, charsLength=chars.length; i<charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 3; break;
                case 1: key = 31; break;
                case 2: key = 104; break;
                case 3: key = 116; break;
                default: key = 102; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
    };
}
