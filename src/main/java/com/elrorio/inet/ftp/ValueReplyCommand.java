/*
 * Reply object that carries one string value, validated with Assert.isValidString. The name and
 * parameter prefix come from a string table decoded at class load. accept dispatches the object to
 * a ValueReplyCommandHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueReplyCommand extends BaseReply {

    private final String value;
    /**
     * Unlike the sibling reply classes, index 1 here is the name and index 0 is the prefix for
     * getParametersString.
     */
    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public ValueReplyCommand(ConnectionContext ctx,
        String value) {
        super(ctx);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0].concat(value);
    }

    /**
     * The cast requires the handler to implement ValueReplyCommandHandler, or a ClassCastException
     * is thrown.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ValueReplyCommandHandler) handler).onValueReplyCommand(this);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length) {
            chars[0] ^= 127;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int charsCount = chars.length;
        for (int i = 0; i < charsCount; i++) {
            chars[i] ^= (char) (i % 5)
                    == 2 ? 'K'
                    : (char) (i % 5)
                    == 3 ? '>'
                    : (char) (i % 5)
                    == 4 ? '\u007f'
                    : (char) (i % 5)
                    == 0 ? 'D'
                    : (char) (i % 5)
                    == 1 ? '\u0011'
                    : '˘';
        }
        return (new String(chars)).intern();
    }

}
