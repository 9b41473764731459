/*
 * Holds the settings of one NTLM authentication service: host, Windows domain and account
 * template. The setters check host and domain with Assert.isValidString. The three-argument
 * constructor goes through the same setters and so gets the same checks, while the no-argument
 * constructor leaves every field null until it is set.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class NtlmServiceDescriptor implements AuthenticationServiceDescriptor {

    private String host;
    private String windowsDomain;
    private String accountTemplate;
    public static int defaultFlags;

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public NtlmServiceDescriptor(String host, String windowsDomain, String accountTemplate) {
        setHost(host);
        setWindowsDomain(windowsDomain);
        setAccountTemplate(accountTemplate);
    }

    public NtlmServiceDescriptor() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public String getWindowsDomain() {
        return windowsDomain;
    }

    public void setWindowsDomain(String windowsDomain) {
        Assert.isValidString(windowsDomain);
        this.windowsDomain = windowsDomain;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        // Unlike host and domain, the template is not checked and may be null.
        this.accountTemplate = accountTemplate;
    }

    @Override
    public String toString() {
        // Fields are printed as they are, so a descriptor from the no-argument constructor shows
        // null for each one.
        return strings[0] + host + '\'' + strings[2] + windowsDomain + '\'' + strings[1] + accountTemplate + '\'' + "";
    }

    // XOR-decodes the string table
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has its char flipped here.
        if (chars.length == 1) chars[0] ^= 113;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            // Each char is XORed in place with one of five keys chosen by its index modulo 5.
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
