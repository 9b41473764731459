/*
 * Builds Matchers backed by java.util.regex. Each expression is compiled with the factory's
 * current flag mask and wrapped in a JDKMatcher, and any compile failure is turned into the
 * checked CreationException. The mask is the only state the factory keeps, and it is read on every
 * create call.
 */
package com.elrorio.util.regex;

import java.util.regex.Pattern;

public class JDKMatcherFactory implements MatcherFactory {
    /**
     * Flag bits for Pattern.compile. The no-argument constructor sets 0, which gives
     * case-sensitive matching.
     */
    private int mask;

    public JDKMatcherFactory(int mask) {
        this.mask = mask;
    }

    public JDKMatcherFactory() {
        this(0);
    }

    public Matcher create(String expression) throws CreationException {
        try {
            // A bad pattern such as "a(" throws PatternSyntaxException, which is wrapped here so
            // callers deal with one checked type.
            return new JDKMatcher(Pattern.compile(expression, mask));
        } catch (Exception e) {
            throw new CreationException(e);
        }
    }

    public JDKMatcherFactory setCaseInsensitive() {
        // This assigns the mask rather than OR-ing into it, so a factory built with
        // Pattern.MULTILINE drops that flag. It returns this so calls can be chained.
        mask = Pattern.CASE_INSENSITIVE;
        return this;
    }

    public static class JDKMatcher implements Matcher {
        private final Pattern pattern;
        private static final String PREFIX = decode(prepare(""));

        public JDKMatcher(Pattern pattern) {
            this.pattern = pattern;
        }

        public boolean matches(String value) {
            // matches() needs the whole string to match. Pattern "a.c" accepts "abc" but not
            // "xabc"; write ".*a.c.*" to match a substring.
            return pattern.matcher(value).matches();
        }

        @Override
        public String toString() {
            return PREFIX + pattern + '}';
        }

        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x44;
            }
            return chars;
        }

        // Decodes an obfuscated string constant.
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 100;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 80;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 68;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
