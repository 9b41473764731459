/*
 * A Message2 that carries no payload. Its only behaviour is a fixed text form, which is computed
 * once at class load by passing a constant through prepare and then decode.
 */
package com.elrorio.inet;

public class EmptyMessage implements Message2 {
    private static final String encodedStrings = decode(prepare(""));

    @Override
    public String toString() {
        return encodedStrings;
    }

    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character input is XORed with 27 first. Inputs of any other length are
        // returned as they are.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 27);
        }
        return chars;
    }

    // Reverses the XOR encoding of a string constant.
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            char c = chars[index];
            // The key cycles with period five. For example, index 7 gives position 2 and so key
            // 86, and index 10 wraps back to position 0 and key 72.
            int position = index % 5;
            int key = position == 0 ? 72 : (position == 1 ? 6 : (position == 2 ? 86 : (position == 3 ? 100 : 27)));
            chars[index] = (char) (c ^ key);
            ++index;
        }
        return new String(chars).intern();
    }
}
