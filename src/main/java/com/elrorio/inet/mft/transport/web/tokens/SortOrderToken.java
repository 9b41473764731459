/*
 * Describes a sort request as a non-negative column index plus a direction, and compares tokens by
 * value. The constructor rejects negative columns through Assert and uses one of the class's
 * prebuilt strings as the message. The other two strings form the toString text, and all three are
 * built at class load by stringToChars and xorDecode.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

public class SortOrderToken implements Token {

    private int column;
    private boolean ascending;

    private static final String[] strings =
    {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };

    public SortOrderToken(int column, boolean ascending) {
        // Column 0 passes and -1 fails, because the bound is inclusive.
        Assert.greaterOrEqual(column, 0L, strings[2]);
        this.column = column;
        this.ascending = ascending;
    }

    public boolean isAscending() {
        return ascending;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SortOrderToken sortOrderToken = (SortOrderToken) o;
        return column == sortOrderToken.column && ascending == sortOrderToken.ascending;
    }

    @Override
    public int hashCode() {
        // For example, column 3 ascending gives 29*3+1 = 88, and column 3 descending gives 87.
        return 29 * column + (ascending ? 1 : 0);
    }

    @Override
    public String toString() {
        return strings[1] + getClass() + strings[0] + isAscending();
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    /**
     * Uses the same index-mod-5 XOR scheme as the other tokens, with this class's own five keys,
     * and overwrites the array in place.
     */
    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        for(int i = 0, len = decoded.length; i < len; i++) {
            decoded[i] = (char)(decoded[i] ^ (i % 5 != 0 ? i %5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 96 : 89 : 27 : 126 : 97));
        }

        return new String(decoded).intern();
    }
}
