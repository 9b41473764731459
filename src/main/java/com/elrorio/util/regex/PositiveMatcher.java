/*
 * Matcher that accepts every input, null included, because it never looks at the string.
 */
package com.elrorio.util.regex;

public class PositiveMatcher implements Matcher {
    public boolean matches(String string) {
        return true;
    }
}
