/*
 * Matcher that rejects every input, null included, because it never looks at the string.
 */
package com.elrorio.util.regex;

public class NegativeMatcher implements Matcher {
    public boolean matches(String string) {
        return false;
    }
}
