/*
 * Represents a command reply that carries a single non-negative int. Its parameters are a fixed
 * prefix followed by the number. It dispatches to an IntArgCommandHandler. Three text constants
 * are decoded once at class load: index 2 is the name, index 0 the parameter prefix, and index 1
 * the prefix of the validation message.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class IntArgCommand extends BaseReply {

    private final int value;
    private static final String[] TEXTS = {decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    public IntArgCommand(ConnectionContext connectionContext, int value) {
        super(connectionContext);
        // The int is widened to long and compared with 0. A value of -3 fails, and the message is
        // TEXTS[1] followed by "-3". Zero is accepted.
        Assert.greaterOrEqual(value, 0L, TEXTS[1] + value);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return TEXTS[2];
    }

    @Override
    public String getParametersString() {
        // Java string concatenation renders the number in decimal, so 42 becomes TEXTS[0] followed
        // by "42".
        return TEXTS[0] + value;
    }

    /**
     * The handler must implement IntArgCommandHandler, or the cast fails.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((IntArgCommandHandler)eventHandler).visit(this);
    }

    // Turns an encoded string literal into its key-ready character form.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Runs only on one-character arrays. Combined with decode's index-0 key of 115, the
            // overall XOR is 0x73 ^ 0x67 = 0x14.
            chars[0] ^= 0x67;
        }
        return chars;
    }

    // Restores an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] source = chars;
        for (int index = 0; (length = length) > index; index++) {
            char[] target = source;
            int position = index;
            char current = target[position];
            int key;
            // Example key choice: index 4 selects the default branch, key 103, and index 9 selects
            // it again.
            switch (index % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 103;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(source).intern();
    }
}
