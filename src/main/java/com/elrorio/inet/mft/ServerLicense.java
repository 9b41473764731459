/*
 * License record stored as string attributes in an AttributeMap: product, owner, type, host and
 * expiration date. A null host and a null expiration are stored as special marker strings and read
 * back as null. The date is written and read with the same SimpleDateFormat pattern, so values
 * round-trip through the map as text.
 */
package com.elrorio.inet.mft;

import com.elrorio.AttributeMap;
import com.elrorio.util.Assert;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerLicense extends AttributeMap {

    /**
     * Product, owner and type pass through Assert.notNull, while host and expiration may be null.
     */
    public ServerLicense(String product, String owner, String type, String host, Date expiration) {
        setProduct(product);
        setOwner(owner);
        setType(type);
        setHost(host);
        setExpirationDate(expiration);
    }

    /**
     * Copies attributes from another map.
     */
    public ServerLicense(AttributeMap that) {
        super(that);
    }

    public ServerLicense() { }

    public String getProduct() {
        return (String)getAttribute(PRODUCT);
    }

    public void setProduct(String value) {
        Assert.notNull(value);
        setAttribute(PRODUCT, value);
    }

    public String getOwner() {
        return (String)getAttribute(OWNER);
    }

    public void setOwner(String value) {
        Assert.notNull(value);
        setAttribute(OWNER, value);
    }

    public String getType() {
        return (String)getAttribute(TYPE);
    }

    public void setType(String value) {
        Assert.notNull(value);
        setAttribute(TYPE, value);
    }

    public String getHost() {
        String host = (String)getAttribute(HOST);
        // Both a missing attribute and the stored marker read as null, so setHost(null) followed
        // by getHost() gives null.
        return host == null || NON_BINDING.equals(host) ? null : host;
    }

    public void setHost(String value) {
        // Null is stored as the marker rather than removed.
        setAttribute(HOST, (value == null || NON_BINDING.equals(value)) ? NON_BINDING : value);
    }

    public Date getExpirationDate() {
        String dateString = (String)getAttribute(EXPIRATION);
        // A new SimpleDateFormat is made on every call, so no formatter is shared between threads.
        try {
            return dateString == null || NON_EXPIRING.equals(dateString) ? null :
                    new SimpleDateFormat(DATE_FORMAT_PATTERN).parse(dateString);
        } catch (java.text.ParseException e) {
            // A date that cannot be parsed reads as null, the same as a license with no
            // expiration.
            return null;
        }
    }

    public void setExpirationDate(Date date) {
        // The format keeps only the fields in the pattern, so parts of the Date outside it are
        // lost on the way back.
        setAttribute(EXPIRATION, date == null ? NON_EXPIRING : new SimpleDateFormat(DATE_FORMAT_PATTERN).format(date));
    }

    /**
     * All eight attribute names and patterns are built once at class initialization by toXorChars
     * followed by xorDecode.
     */
    private static final String NON_BINDING = xorDecode(toXorChars(""));
    private static final String NON_EXPIRING = xorDecode(toXorChars(""));
    private static final String PRODUCT = xorDecode(toXorChars(""));
    private static final String OWNER = xorDecode(toXorChars(""));
    private static final String TYPE = xorDecode(toXorChars(""));
    private static final String HOST = xorDecode(toXorChars(""));
    private static final String EXPIRATION = xorDecode(toXorChars(""));
    private static final String DATE_FORMAT_PATTERN = xorDecode(toXorChars(""));


    /**
     * A one-character input is XORed with 104, the value xorDecode uses at position 4.
     */
    private static char[] toXorChars(String string) {
        char[] data = string.toCharArray();
        if (1 == data.length) {
            data[0] = (char)(data[0] ^ 104);
        }
        return data;
    }

    /**
     * XORs each character with 61, 126, 11, 82 or 104 chosen by position modulo 5, then interns
     * the result.
     */
    private static String xorDecode(char[] data) {
        for (int i = 0, len = data.length; len > i; i++) {
            data[i] = (char)(data[i] ^ ((i % 5) == 0 ? 61 :
                                        ((i % 5) == 1 ? 126 :
                                        ((i % 5) == 2 ? 11 :
                                        ((i % 5) == 3 ? 82 : 104)))));
        }
        return new String(data).intern();
    }


}
