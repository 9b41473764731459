/*
 * Immutable size filter: a byte count paired with a comparison operator. Accept passes the query
 * to a SizeQueryHandler, which turns it into a Lucene query, so how size and operator combine is
 * decided by the handler, not here.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.util.Assert;

public class SizeQuery implements Query<SizeQueryHandler> {
    private final long size;
    private final ComparisonOperator filter;
    private static final String[] strings;

    /**
     * Size is not range-checked, so zero and negative values are accepted; only the operator must
     * be non-null.
     */
    public SizeQuery(long size, ComparisonOperator filter) {
        this.size = size;
        Assert.notNull(filter);
        this.filter = filter;
    }

    /**
     * Returns the handler's Lucene query; exceptions thrown by the handler propagate unchanged.
     */
    public org.apache.lucene.search.Query accept(SizeQueryHandler handler) throws Exception {
        return handler.handle(this);
    }

    public long getSize() {
        return this.size;
    }

    public ComparisonOperator getFilter() {
        return this.filter;
    }

    public String toString() {
        // strings[1] comes before the size and strings[0] before the operator, the reverse of
        // array order.
        return strings[1] + this.size + strings[0] + this.filter + '}';
    }

    // Helpers that XOR-decode the string constants.
    private static char[] decodeChars(String chars) {
        // A one-character input gets a single XOR here before the positional pass; other lengths
        // pass through.
        char[] ret = chars.toCharArray();

        if (ret.length == 1) {
            ret[0] = ((char) (ret[0] ^ '+'));
        }

        return ret;
    }

    /**
     * XORs each character in place with one of five keys chosen by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 43;
            }

            chars[i] = ((char) (c ^ key));
        }

        return (new String(chars)).intern();
    }

    static {
        // Evaluated once at class load, so toString can index both entries safely.
        strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
