/*
 * A message holding one non-null text. In the visitor pattern it sends itself to
 * ResponseHandler.process, and its toString wraps the text between a class-level label, a quote
 * and a closing brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class TextCommand implements VisitableMessage<ResponseHandler> {

    public final String text;

    public TextCommand(String text) {
        Assert.notNull(text);
        this.text = text;
    }

    /**
     * Double dispatch: the handler's process overload for TextCommand is the one that runs.
     */
    @Override
    public void accept(ResponseHandler handler) {
        handler.process(this);
    }

    @Override
    public String toString() {
        return label +
                text + '\'' +
                '}';
    }

    /**
     * Computed once, when the class is initialised, through toXorChars and then decodeString.
     */
    private static final String label;

    static {
        label = decodeString(toXorChars(""));
    }

    /**
     * Only a one-character input is changed, by an XOR with 117. Inputs of any other length are
     * returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 117);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys, chosen by index modulo 5, and
     * returns the interned result.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        for (int i = 0, len = chars.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = (char) 57;
                    break;
                case 1:
                    key = (char) 78;
                    break;
                case 2:
                    key = (char) 54;
                    break;
                case 3:
                    key = (char) 37;
                    break;
                default:
                    key = (char) 117;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }

}
