/*
 * Assembles the parts of an email from a Properties source. Host, port, subject and body are each
 * looked up by key and fall back to a default the caller supplies, while recipient and sender are
 * set directly. createEmailUri combines the looked-up host and port with the caller's scheme, path
 * and query. Subject and body stay null until setSubjectKey and setBodyKey are called.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

public class EmailResourceTemplate {

    private Properties resources;
    private String recipient;
    private String sender;
    private String subject;
    private String body;

    public EmailResourceTemplate(Properties resources) {
        Assert.notNull(resources);
        this.resources = resources;
    }

    public URI createEmailUri(String scheme, String hostName, int port, String path, String query) throws URISyntaxException {
        // Properties stored under the two computed keys override the host and port passed in; when
        // those properties are absent, the arguments are used as given.
        String host = getEmailResource(EmailResourceTemplate.keys[1], hostName, null);
        int portNumber = getEmailResource(EmailResourceTemplate.keys[0], port);
        // The multi-argument URI constructor quotes illegal characters in the path and query, and
        // throws URISyntaxException if the combined string cannot be parsed.
        URI uri = new URI(scheme, null, host, portNumber, path, query, null);
        return uri;
    }

    public void setSubjectKey(String key, String defaultValue) {
        this.subject = getEmailResource(key, defaultValue, null);
    }

    /**
     * When the formatter is not null, it is applied after any default substitution, so it may
     * receive the default value.
     */
    public void setBodyKey(String key, String defaultValue, UnaryFunction<String,String> formatter) {
        this.body = getEmailResource(key, defaultValue, formatter);
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    protected int getEmailResource(String key, int port) {
        int rv;
        try {
            // If the key is missing, the default is the port itself as text, which parses back to
            // the same number. A non-numeric value such as "abc" also falls back to the port,
            // while "2525" yields 2525.
            String p = resources.getProperty(key, String.valueOf(port));
            rv = Integer.parseInt(p);
        } catch (NumberFormatException nfe) {
            rv = port;
        }
        return rv;
    }

    protected String getEmailResource(String key, String defaultValue, UnaryFunction<String,String> formatter) {
        String prop = resources.getProperty(key, defaultValue);
        // An empty property is treated like a missing one, e.g. a key present with the value ""
        // yields defaultValue.
        if (prop == null || prop.length() == 0) prop = defaultValue;
        String rv = formatter != null ? formatter.evaluate(prop) : prop;
        return rv;
    }

    private static final String[] keys = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 92;
        return chars;
    }

    private static String decodeString(final char[] chars) {
        // Each char is XORed with one of five keys selected by its index modulo 5, then interned.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5) == 0 ? 62 : ((i % 5) == 1 ? 110 : ((i % 5) == 2 ? 30 : ((i % 5) == 3 ? 36 : 92)));
        String s = new String(chars).intern();
        return s;
    }

}
