/*
 * Asks a NamedValueRequestHandler to look up a string value by a non-empty name. accept calls
 * handle, which may store the result with setValue, and returns true once handle returns. The
 * static prefix strings are built once at class initialisation by the two private helpers and are
 * used only by toString.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 *
 * Request which loads value specified by name.
 *
 */
public class NamedValueRequest2 implements Request<NamedValueRequestHandler> {

    private final String name;
    /**
     * Null until setValue runs, and setValue refuses null.
     */
    private String value;
    private static final String[] encodedPrefixes = {
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public NamedValueRequest2(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public boolean accept(NamedValueRequestHandler namedValueRequestHandler, EventContext eventContext)
            throws RequestException {
        namedValueRequestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        Assert.notNull(value);
        this.value = value;
    }

    /**
     * StringBuilder.append writes null for an unset value, so toString works before a handler
     * answers.
     */
    public String toString() {
        return new StringBuilder().append(encodedPrefixes[0])
                .append(name).append('\'')
                .append(encodedPrefixes[1])
                .append(value).append('\'')
                .append('}')
                .toString();
    }

    /**
     * Only a one-character input is changed, by XOR with 99, which equals the decoder's key 'c'
     * used at indexes 4, 9 and so on.
     */
    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 99);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo five and interns the result. For
     * example, index 6 gives 6 % 5 = 1 and the key 'R'.
     */
    private static String xorDecode(char[] encoded) {
        int i = 0;

        for(int size = encoded.length; i < size; ++i) {
            char key;
            switch(i % 5) {
                case 0:
                    key = '\u0019';
                    break;
                case 1:
                    key = 'R';
                    break;
                case 2:
                    key = '~';
                    break;
                case 3:
                    key = '\r';
                    break;
                default:
                    key = 'c';
            }

            encoded[i] ^= key;
        }

        return (new String(encoded)).intern();
    }
}
