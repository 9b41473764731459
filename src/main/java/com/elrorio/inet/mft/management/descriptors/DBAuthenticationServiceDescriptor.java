/*
 * Carries the settings for authenticating against a database: connection URL, credentials, SQL
 * text, account template, an optional hasher class and a statement type. The full constructor and
 * the copy constructor pass every value through the setters, which check url with
 * Assert.isValidString and username, password and sql with Assert.notNull; the last three fields
 * are stored unchecked. getHasher turns the class name into a Hasher by reflection on demand.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class DBAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    /**
     * Decoded at class load like the table below; these two constants are public, and
     * setStatementType does not compare its argument with them.
     */
    public static final String QUERY_STATEMENT = xorDecode(toXorChars(""));
    public static final String STORED_PROCEDURE_STATEMENT = xorDecode(toXorChars(""));

    private String url;
    private String username;
    private String password;
    private String sql;
    private String accountTemplate;
    private String hasherClassName;
    private String statementType;

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public DBAuthenticationServiceDescriptor(String url, String username, String password, String sql, String accountTemplate, String hasherClassName, String statementType) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
        setSql(sql);
        setAccountTemplate(accountTemplate);
        setHasherClassName(hasherClassName);
        setStatementType(statementType);
    }

    public DBAuthenticationServiceDescriptor() {
        // Sets the checked fields directly without their setters; accountTemplate and
        // statementType stay null.
        this.url = "";
        this.username = "";
        this.password = "";
        this.sql = "";
        this.hasherClassName = "";
    }

    public DBAuthenticationServiceDescriptor(DBAuthenticationServiceDescriptor descriptor) {
        // Copies field references and re-runs every setter check on them, so the source's values
        // must meet the same rules as constructor arguments.
        this(descriptor.url, descriptor.username, descriptor.password, descriptor.sql, descriptor.accountTemplate, descriptor.hasherClassName, descriptor.statementType);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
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

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        Assert.notNull(sql);
        this.sql = sql;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
        return hasherClassName;
    }

    public void setHasherClassName(String hasherClassName) {
        this.hasherClassName = hasherClassName;
    }

    public String getStatementType() {
        return statementType;
    }

    public void setStatementType(String statementType) {
        this.statementType = statementType;
    }

    public Hasher getHasher() throws Exception {
        // Returns null without loading anything when hasherClassName fails
        // StringTools.isValidString. Otherwise each call loads the class and builds a new instance
        // with its no-argument constructor through Class.newInstance; a missing class or a
        // constructor that fails or is not accessible throws, and a class that is not a Hasher
        // throws ClassCastException.
        return StringTools.isValidString(hasherClassName) ? ((Hasher) Class.forName(hasherClassName).newInstance()) : null;
    }

    @Override
    public String toString() {
        // password is left out of this text; strings[3] and strings[0] sit side by side before
        // sql, and each string field is shown in single quotes.
        return strings[6] + url + '\'' + strings[5] + username + '\'' + strings[3] + strings[0] + sql + '\'' + strings[2] + accountTemplate + '\'' + strings[1] + hasherClassName + '\'' + strings[4] + statementType + '\'' + '}';
    }

    private static char[] toXorChars(String xorStrings) {
        char[] chars = xorStrings.toCharArray();
        // Only a one-char input is XORed here, with 0x47, before xorDecode applies its index-0
        // key.
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String xorDecode(char[] strings) {
        int length = strings.length;
        char[] chars = strings;
        for (int i = 0; length > i; i++) {
            char aChar = chars[i];
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = '(';
                    break;
                case 1:
                    keyChar = 'C';
                    break;
                case 2:
                    keyChar = 'n';
                    break;
                case 3:
                    keyChar = '_';
                    break;
                default:
                    keyChar = 'G';
                    break;
            }
            aChar ^= keyChar;
            chars[i] = aChar;
        }
        return new String(chars).intern();
    }

}
