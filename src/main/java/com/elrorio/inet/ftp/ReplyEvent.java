/*
 * A reply that carries only a text. getName and getParametersString return fixed strings from the
 * static table, the latter followed by the text, and accept passes the event to a ReplyHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ReplyEvent extends BaseReply {

    private final String text;

    private static final String[] strings;
    static {
        strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };
    }

    public ReplyEvent(ConnectionContext context, String text) {
        super(context);

        // Only null is rejected; an empty text is accepted.
        Assert.notNull(text);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // No separator is added between the prefix and the text.
        return strings[1] + text;
    }

    /**
     * A handler that is not a ReplyHandler causes a ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ReplyHandler)handler).handle(this);
    }

    private static char[] decodeChars(String input) {
        char[] result = input.toCharArray();
        // Only a one-character input is changed, by a single XOR.
        if (result.length == 1) result[0] ^= 66;

        return result;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] input) {
        int i, len = input.length;
        // The key is chosen by the index modulo 5, and the result is interned.
        for (i = 0; i < len; i++) {
            int key;
            switch (i % 5) {

                case 0:
                    key = 112;
                    break;

                case 1:
                    key = 29;
                    break;

                case 2:
                    key = 48;
                    break;

                case 3:
                    key = 45;
                    break;

                default:
                    key = 66;
                    break;

            }
            input[i] = (char)(input[i] ^ key);
        }
        return (new String(input)).intern();
    }
}
