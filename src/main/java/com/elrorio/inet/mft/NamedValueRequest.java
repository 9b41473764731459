/*
 * Immutable name and value pair delivered to a TransferHandler through its process method. Both
 * strings are checked non-null in the constructor and never change, so the getters return the
 * constructor's values. accept reports true after the handler call, and onNotHandled throws
 * RequestNotHandledException. toString uses two labels unmasked at class load, taking them in
 * reverse array order.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NamedValueRequest implements Request<TransferHandler> {

    /**
     * Final and set only in the constructor, so a handler can read but not replace it.
     */
    private final String name;
    private final String value;
    // String constants are stored XOR-masked and unmasked on class load.
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};

    public NamedValueRequest(String name, String value) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(value);
        this.value = value;
    }

    /**
     * Hands the pair to the handler's process method and reports true.
     */
    public boolean accept(TransferHandler handler, EventContext context) throws RequestException {
        handler.process(this, context);
        return true;
    }

    /**
     * Reached when no handler took the pair; raises RequestNotHandledException.
     */
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Uses STRINGS[1] before the name and STRINGS[0] before the value; each field is followed by a
     * single quote, and a brace ends the text.
     */
    public String toString() {
        return STRINGS[1] +
                name + '\'' +
                STRINGS[0] + value + '\'' +
                '}';
    }

    /**
     * Only a one-character input is altered, by XOR with 0x56; other lengths pass through.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5, then returns the interned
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
                    key = 36;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 86;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }
}
