/*
 * Builds Matchers from wildcard expressions by parsing each one into a com.elrorio.util.Wildcard
 * and wrapping it in WildcardMatcher. Parse failures are reported as CreationException.
 * WildcardMatcher can also be constructed directly, either from a parsed Wildcard or from a raw
 * expression.
 */
package com.elrorio.util.regex;

import com.elrorio.util.Wildcard;

public class WildcardMatcherFactory implements MatcherFactory {
    public Matcher create(String expression) throws CreationException {
        try {
            // Any exception thrown while the Wildcard is built is wrapped, so a malformed
            // expression surfaces as the checked CreationException.
            return new WildcardMatcher(new Wildcard(expression));
        } catch (Exception e) {
            throw new CreationException(e);
        }
    }

    public static class WildcardMatcher implements Matcher {
        private final Wildcard wildcard;
        private static final String PREFIX = decode(prepare(""));

        public WildcardMatcher(Wildcard wildcard) {
            this.wildcard = wildcard;
        }

        /**
         * Unlike the factory, this constructor does not wrap parse failures, so any exception from
         * Wildcard reaches the caller unchanged.
         */
        public WildcardMatcher(String expression) {
            this(new Wildcard(expression));
        }

        public boolean matches(String string) {
            // The decision is left entirely to Wildcard.matches; this class adds only the toString
            // wrapper.
            return wildcard.matches(string);
        }

        @Override
        public String toString() {
            return PREFIX + wildcard +
                    '}';
        }

        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0xc;
            }
            return chars;
        }

        // Decodes an obfuscated string constant.
        private static String decode(char[] chars) {
            // Each character is XORed with a key chosen by its position modulo 5, and the result
            // is interned.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 72;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 12;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
