/*
 * Holds a domain, username and password behind getters only, with no setters. Identity (equals and
 * hashCode) and the text form use only domain and username, so the password never affects map
 * lookups and never appears in toString. The label strings used by toString are built once at
 * class load through stringToChars and then xorDecode.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

public class AuthToken implements Token {

    private String domain;
    private String username;
    private String password;
    public static boolean enabled;

    private static final String[] strings =
    {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };

    /**
     * Domain and username go through isValidString, while the password is checked only with
     * notNull.
     */
    public AuthToken(String domain, String username, String password) {
        Assert.isValidString(domain);
        Assert.isValidString(username);
        Assert.notNull(password);

        this.domain = domain;
        this.username = username;
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AuthToken authToken = (AuthToken) o;
        // The password is left out, so two tokens for the same domain and user but with different
        // passwords are equal.
        return domain.equals(authToken.domain) && username.equals(authToken.username);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal tokens always hash alike.
        return 29 * domain.hashCode() + username.hashCode();
    }

    @Override
    public String toString() {
        return strings[1] + getDomain() + strings[0] + getUsername();
    }

    /**
     * A one-char input is XORed with 0x50 here, and xorDecode then applies its index-0 key on top.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by its index mod 5, so index 7 uses the key for
     * remainder 2. The input array is overwritten in place and the result is interned.
     */
    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        for(int i = 0, len = decoded.length; i < len; i++) {
            decoded[i] = (char)(decoded[i] ^ (i % 5 != 0 ? i %5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 80 : 10 : 125 : 73 : 38));
        }

        return new String(decoded).intern();
    }
}
