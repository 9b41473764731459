/*
 * Turns an expression string into a Matcher, and reports expressions it cannot parse as
 * CreationException.
 */
package com.elrorio.util.regex;

public interface MatcherFactory {
    Matcher create(String expression) throws CreationException;
}
