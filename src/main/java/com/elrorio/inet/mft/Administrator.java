/*
 * Holds one administrator account: a display name, a login name, a stored password digest and an
 * enabled flag. Passwords come in through the constructor or setPassword, and both run
 * createPasswordHash, while setPasswordHash stores a finished digest unchanged. accepts checks a
 * login by hashing the offered password the same way and comparing it with the stored digest.
 * Identity in equals and hashCode rests on the username alone, and NameComparator gives a separate
 * ordering by name, then username.
 */
package com.elrorio.inet.mft;

import com.elrorio.Hasher;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;

import java.util.Comparator;

@SuppressObfuscation public class Administrator {

    private String name;
    private String username;
    private String passwordHash;
    private boolean enabled;

    /**
     * Rejects a null name or username through Assert; the plain password is never kept, only the
     * digest that createPasswordHash makes from it.
     */
    public Administrator(String name, String username, String password, boolean enabled) {
        super();
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(username);
        this.username = username;
        this.passwordHash = createPasswordHash(password);
        this.enabled = enabled;
    }

    /**
     * Builds a disabled account with an empty name and username and the digest of an empty
     * password, so no field is left null.
     */
    public Administrator() {
        this("", "", "", false);
    }

    // management methods
    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    /**
     * Stores the argument as the digest without hashing it, so it must already be in
     * createPasswordHash's output form, or accepts will not match the right password.
     */
    public void setPasswordHash(String passwordHash) {
        Assert.notNull(passwordHash);
        this.passwordHash = passwordHash;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPassword(String password) {
        String passwordHash = createPasswordHash(password);
        setPasswordHash(passwordHash);
    }

    // actions
    public boolean accepts(String username, String password) {
        // Both parts must hold: an exact, case-sensitive username match and equal digest strings;
        // a null username gives false at the first test.
        return this.username.equals(username) &&
          this.passwordHash.equals(createPasswordHash(password));
    }

    // standard methods
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Administrator that = (Administrator) o;

        // Only the username counts, so in a Set two accounts with the same username but different
        // names or passwords are treated as one.
        return username.equals(that.username);
    }

    @Override
    public int hashCode() {
        return username.hashCode();
    }

    @Override
    public String toString() {
        return strings[0]+name+'\''+
          strings[2]+username+'\''+
          strings[3]+passwordHash+'\''+
          strings[1]+enabled+'}';
    }

    /**
     * Passes the password and the table entry strings[4] to StringTools.encode, hashes the result
     * with a new Hasher and renders it with Base64Format; accepts relies on this giving the same
     * string for the same password.
     */
    private String createPasswordHash(String password) {
        return Base64Format.formatData(new Hasher().hash(StringTools.encode(password, strings[4])));
    }

    // obfuscation methods
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 106;
        }
        return chars;
    }

    // xors each char with a key cycling over five values
    private static String decode(char[] chars) {
        for (int i=0, charsLength=chars.length; i<charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 101; break;
                case 1: key = 34; break;
                case 2: key = 43; break;
                case 3: key = 50; break;
                default: key = 106; break;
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
      decode(toChars("")),
    };

    // static definitions
    public static class NameComparator implements Comparator<Administrator> {

        /**
         * Falls back to the username only when the names tie, so it returns 0 only when both
         * fields match; equal names with usernames "a" and "b" give a negative result.
         */
        public int compare(Administrator o1, Administrator o2) {
            int result = o1.name.compareTo(o2.name);
            if (result != 0) {
                return result;
            } else {
                return o1.username.compareTo(o2.username);
            }
        }
    }
}
