/*
 * Holds an account, its groups and a file system together, and the constructor rejects null for
 * any of the three.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

import java.util.Collection;

public class AccountGrant {

    public final Account account;
    public final Collection<Group> groups;
    public final VirtualFileSystem fileSystem;

    public AccountGrant(Account account, Collection<Group> groups, VirtualFileSystem fileSystem) {
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(groups);
        this.groups = groups;
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
    }

    @Override
    public String toString() {
        // The labels are taken in the order 0, 2, 1, so entry 2 goes before groups and entry 1
        // goes before fileSystem.
        return encodedStrings[0] + account
                + encodedStrings[2] + groups
                + encodedStrings[1] + fileSystem
                + '}';
    }

    /**
     * Each label is built when the class loads, by passing a literal through decodeChars and then
     * decodeString.
     */
    private static final String encodedStrings[] = new String[]
    { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 62;
        }
        return c;
    }

    private static String decodeString(char[] s) {
        for (int i = 0, l; (l = s.length) > i; i++) {
            // Each character is XORed with one of five constants chosen by its index modulo 5, and
            // the result is interned.
            s[i] = (char) (s[i] ^ ((i % 5) == 0 ? 'b' : (i % 5) == 1 ? 'l' : (i % 5) == 2 ? 4 : (i % 5) == 3 ? 12 : 62));
        }
        return new String(s).intern();
    }
}
