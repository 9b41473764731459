/*
 * Turns a PasswordRulesViolatedException into an error message key plus arguments on a
 * ResponseResult. formatNonCompliantError picks one of four keys, depending on whether a minimum
 * length is reported, a character requirement is violated, both or neither. The character argument
 * is built by looking up one localized phrase per required character class through the
 * RequestContext and joining the phrases with a separator. Entry carries the chosen key and
 * arguments back to format.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.mft.PasswordRulesViolatedException;
import com.elrorio.util.Assert;

public class NonCompliantPasswordErrorFormat {
    /**
     * Source of the localized character-class phrases; the constructor requires it to be non-null.
     */
    private RequestContext context;

    /**
     * Index 0 is the phrase separator. Indexes 1 to 4 are the message keys of the lowercase,
     * uppercase, digit and special-character phrases. Indexes 5 to 8 are the error keys for length
     * only, characters only, neither, and both.
     */
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public NonCompliantPasswordErrorFormat(RequestContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public void format(PasswordRulesViolatedException nonCompliance, ResponseResult result) {
        Entry nc = formatNonCompliantError(nonCompliance);
        // setErrorKey marks the result as failed and stores the entry's arguments as the message
        // parameters.
        result.setErrorKey(nc.getKey(), nc.getArguments());
    }

    private Entry formatNonCompliantError(PasswordRulesViolatedException nonCompliance) {
        // Both violations: one key with two arguments, the minimum length followed by the joined
        // character phrase.
        if (nonCompliance.getMinimumLength() != null && nonCompliance.isCharacterRequirementViolated()) {
            return new Entry(strings[8], nonCompliance.getMinimumLength(),
                    getSpecialCharactersString(nonCompliance));
        } else if (nonCompliance.getMinimumLength() != null) {
            // The explicit array and the varargs form produce the same single-argument array.
            return new Entry(strings[5], new Object[]{nonCompliance.getMinimumLength()});
        } else if (nonCompliance.isCharacterRequirementViolated()) {
            return new Entry(strings[6],
                    getSpecialCharactersString(nonCompliance));
        }
        // Neither a length nor a character violation is reported, so the key goes out with an
        // empty argument array.
        return new Entry(strings[7]);
    }

    private String getSpecialCharactersString(PasswordRulesViolatedException nonCompliance) {
        // Phrases are appended in a fixed order: uppercase, lowercase, digit, special. With upper
        // case and digits required, the result is the uppercase phrase, the separator, then the
        // digit phrase; with no requirement it is an empty string.
        StringBuffer buffer = new StringBuffer();
        if (nonCompliance.isUpperCaseRequired()) {
            appendPhrase(buffer, context.getMessage(strings[2]));
        }
        if (nonCompliance.isLowerCaseRequired()) {
            appendPhrase(buffer, context.getMessage(strings[1]));
        }
        if (nonCompliance.isDigitRequired()) {
            appendPhrase(buffer, context.getMessage(strings[3]));
        }
        if (nonCompliance.isSpecialCharacterRequired()) {
            appendPhrase(buffer, context.getMessage(strings[4]));
        }
        return buffer.toString();
    }

    private void appendPhrase(StringBuffer buffer, String phrase) {
        // The separator goes only between phrases, never before the first.
        if (buffer.length() > 0) {
            buffer.append(strings[0]);
        }
        buffer.append(phrase);
    }

    // Decodes a string constant stored in scrambled form.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string gets an extra XOR with a single fixed key before decode applies
        // its own pass.
        if (chars.length == 1) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5, then interns the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private class Entry {
        private final String key;
        private final Object[] args;

        private Entry(String key, Object... args) {
            this.key = key;
            this.args = args;
        }

        public String getKey() {
            return key;
        }

        public Object[] getArguments() {
            return args;
        }

    }

}
