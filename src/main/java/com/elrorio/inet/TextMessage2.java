/*
 * A visitable response message that carries non-null text. accept calls the visitor's handle with
 * this instance, so the visitor's overload for TextMessage2 runs.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class TextMessage2 implements VisitableMessage<ResponseVisitor> {
    public final String text;
    private static final String prefix = decode(prepare(""));

    public TextMessage2(String text) {
        // A null text is rejected by Assert.notNull before the field is set.
        Assert.notNull(text);
        this.text = text;
    }

    public void accept(ResponseVisitor visitor) {
        visitor.handle(this);
    }

    @Override
    public String toString() {
        // The text sits between the prefix and a closing quote and brace.
        return prefix + text + '\'' + '}';
    }

    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // A single-character input is pre-XORed with 112 before decode.
            chars[0] = (char) (chars[0] ^ 112);
        }
        return chars;
    }

    // Reverses the XOR encoding of a string constant.
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            char c = chars[index];
            int position = index % 5;
            // The key cycles every five characters. For example, index 2 takes key 22 and index 7
            // also lands on position 2, so it takes key 22 too.
            int key = position == 0 ? 6 : (position == 1 ? 102 : (position == 2 ? 22 : (position == 3 ? 80 : 112)));
            chars[index] = (char) (c ^ key);
            ++index;
        }
        return new String(chars).intern();
    }
}
