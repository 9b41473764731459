/*
 * Represents a command reply that has a name but no parameters, and dispatches itself to an
 * EmptyArgCommandHandler through BaseReply's accept hook. Its one name constant is built once at
 * class load, when prepare's output is passed through decode.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

public final class EmptyArgCommand extends BaseReply {

    /**
     * Built during static initialisation; decode rewrites the array from prepare in place, and its
     * interned result is shared by every instance.
     */
    private static final String TEXT = decode(prepare(""));

    public EmptyArgCommand(ConnectionContext connectionContext) {
        super(connectionContext);
    }

    @Override
    public String getName() {
        return TEXT;
    }

    @Override
    public String getParametersString() {
        // Nothing is ever appended, so every instance reports an empty parameters string.
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }

    /**
     * The handler passed in must implement EmptyArgCommandHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((EmptyArgCommandHandler) eventHandler).visit(this);
    }

    // Turns an encoded string literal into its key-ready character form.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Only a one-character array gets this extra XOR. decode then XORs index 0 with 51, so
            // a lone character ends up XORed with 0x33 ^ 0x38 = 0x0B in total.
            chars[0] ^= 0x38;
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
            // The key cycles every five characters: index 7 gives 7 % 5 = 2 and key 23, and index
            // 5 wraps back to key 51.
            switch (index % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 56;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        // intern returns the pooled instance, so equal constants resolve to one shared String.
        return new String(source).intern();
    }
}
