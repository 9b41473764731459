/*
 * An immutable pair of an account name, which may not be null, and an online flag. toString builds
 * its text from two prefix constants that are produced at class initialisation by XOR-ing
 * character arrays with a cyclic key.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

/**
 * Account status.
 */
@SuppressObfuscation
public class AccountStatus
{
    private final String accountName;
    private final boolean online;

    public AccountStatus(final String accountName, final boolean online)
    {
        Assert.notNull(accountName);
        this.accountName = accountName;
        this.online = online;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public boolean isOnline()
    {
        return online;
    }

    public String toString()
    {
        return ACCOUNT_NAME_PREFIX + accountName + '\'' +
               ONLINE_PREFIX + online +
               '}';
    }

    // XOR key applied cyclically when decoding the strings below
    private static final int[] STR_KEY = {'t', 'i', 'j', '1', 0xA};

    /**
     * These run after STR_KEY has been set because static initialisers execute in textual order;
     * moving them above the key would make deStr read a null array.
     */
    private static final String ONLINE_PREFIX = deStr(toXorChars("")),
        ACCOUNT_NAME_PREFIX = deStr(toXorChars(""));

    /**
     * Only a one-character string has its character XOR-ed with 0xA here; longer or empty strings
     * pass unchanged to deStr.
     */
    private static char[] toXorChars(final String str)
    {
        final char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0xA;
        return chars;
    }

    /**
     * Changes the array in place, XOR-ing each character with STR_KEY[i % 5], so index 6 uses
     * STR_KEY[1], and then interns the resulting string.
     */
    private static String deStr(final char[] str)
    {
        for (int i = 0, len = str.length; i < len; i++)
            str[i] = (char)(str[i] ^ STR_KEY[i % STR_KEY.length]);

        return new String(str).intern();
    }
}
