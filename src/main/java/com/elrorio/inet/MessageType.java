/*
 * Immutable record that binds a numeric message type to its message class and to the codec that
 * reads and writes messages of that type. The create factory and the public constructor build
 * identical instances.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

public class MessageType {
    public final int type;
    public final Class messageClass;
    public final DataCodec<Message2> codec;
    /**
     * These three label strings are built once at class load and are interleaved with the field
     * values by toString.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};

    public static MessageType create(int type, Class messageClass, DataCodec<Message2> codec) {
        return new MessageType(type, messageClass, codec);
    }

    public MessageType(int type, Class messageClass, DataCodec<Message2> codec) {
        this.type = type;
        this.messageClass = messageClass;
        this.codec = codec;
    }

    @Override
    public String toString() {
        // Concatenates label, type, label, class, label, codec and a closing brace in that fixed
        // order, so the labels' array indices must stay matched to their positions.
        return strings[0]
                + type + strings[1]
                + messageClass + strings[2]
                + codec + '}';
    }

    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        // A single-character input is pre-XORed with 75. Longer inputs are left untouched before
        // decode.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 75);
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
            // The key repeats every five characters. For example, index 4 takes key 75 and index 6
            // is at position 1, which takes key 36.
            int key = position == 0 ? 24 : (position == 1 ? 36 : (position == 2 ? 95 : (position == 3 ? 126 : 75)));
            chars[index] = (char) (c ^ key);
            ++index;
        }
        return new String(chars).intern();
    }
}
