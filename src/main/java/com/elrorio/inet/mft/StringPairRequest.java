/*
 * Immutable pair of non-null strings delivered to a StringPairRequestHandler. The constructor
 * checks and stores both, and the getters return them unchanged. accept reports true after the
 * handler call, and onNotHandled throws RequestNotHandledException. toString joins two labels
 * unmasked at class load with the quoted values, taking the labels in array order.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class StringPairRequest implements Request<StringPairRequestHandler> {

    /**
     * Final and non-null, set once in the constructor.
     */
    private final String first;
    private final String second;
    // String constants are stored XOR-masked and unmasked on class load.
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};

    public StringPairRequest(String first, String second) {
        Assert.notNull(first);
        this.first = first;
        Assert.notNull(second);
        this.second = second;
    }

    /**
     * Passes itself to the handler and reports true.
     */
    public boolean accept(StringPairRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    /**
     * STRINGS[0] precedes the first value and STRINGS[1] the second; each value is followed by a
     * single quote, and a brace closes the text.
     */
    public String toString() {
        return STRINGS[0] +
                first + '\'' +
                STRINGS[1] + second + '\'' +
                '}';
    }

    /**
     * Only one-character input is changed, by XOR with 0x39.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    /**
     * XORs every character in place with a key chosen by index modulo 5, then returns the interned
     * string.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = buffer;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 57;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }
}
