/*
 * Tests one string against a criterion; the implementations here wrap a regex or a wildcard, or
 * always return the same answer.
 */
package com.elrorio.util.regex;

public interface Matcher {
    boolean matches(String string);
}
