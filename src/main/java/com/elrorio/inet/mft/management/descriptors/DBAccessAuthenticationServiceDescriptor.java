/*
 * Configures an authentication service reached through a URL, with an optional account template
 * name. The URL is checked with Assert.isValidString in its setter; the template is stored as
 * given, so it may be null.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private String url;
    private String accountTemplate;

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public DBAccessAuthenticationServiceDescriptor(String url, String accountTemplate) {
        setUrl(url);
        setAccountTemplate(accountTemplate);
    }

    public DBAccessAuthenticationServiceDescriptor() {
        // Assigns url directly, skipping setUrl's check, and leaves accountTemplate at its default
        // of null.
        this.url = "";
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    @Override
    public String toString() {
        // Both fields are wrapped in single quotes between table strings; a null accountTemplate
        // prints as null through string concatenation.
        return strings[1] + url + '\'' + strings[0] + accountTemplate + '\'' + '}';
    }
    private static char[] toXorChars(String stringsXor) {
        char[] chars
                = stringsXor.toCharArray();
        // Only a one-char input is XORed here, with 0x3a, before xorDecode applies its index-0 key
        // 'A'.
        if(chars.length==1){
            chars[0]^=0x3a;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String xorDecode(char[] xorStrings){
        int length = xorStrings.length;
        char[] chars = xorStrings;
        for (int i = 0; length > i; i++) {
            char aChar = chars[i];
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 'A';
                    break;
                case 1:
                    keyChar = '3';
                    break;
                case 2:
                    keyChar = 'K';
                    break;
                case 3:
                    keyChar = ']';
                    break;
                default:
                    keyChar = ':';
                    break;
            }
            aChar ^= keyChar;
            chars[i] = aChar;
        }
        // Returns the interned copy, so equal results are one shared instance.
        return new String(chars).intern();
    }

}
