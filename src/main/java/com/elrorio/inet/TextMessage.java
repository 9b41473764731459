/*
 * A message holding one non-null text that routes itself to ConnectionVisitor.visit together with
 * the asynchronous connection it came with. TextMessageCodec creates instances and serialises the
 * text field. toString wraps the text between a class-level label, a quote and a closing brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;

public class TextMessage implements ConnectionHandler<ConnectionVisitor> {

    public final String text;

    public TextMessage(String text) {
        Assert.notNull(text);
        this.text = text;
    }

    /**
     * Double dispatch: the visitor's visit overload for TextMessage receives this object and the
     * same callback connection.
     */
    @Override
    public void handle(ConnectionVisitor handler, AsyncMessageConnection<Message2> callback) {
        handler.visit(this, callback);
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
     * Only a one-character input is changed, by an XOR with 93. Inputs of any other length are
     * returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 93);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys, chosen by index modulo 5, and
     * returns the interned string.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        for (int i = 0, len = chars.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = (char) 76;
                    break;
                case 1:
                    key = (char) 2;
                    break;
                case 2:
                    key = (char) 1;
                    break;
                case 3:
                    key = (char) 123;
                    break;
                default:
                    key = (char) 93;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }

}
