/*
 * A reply that carries a Hostname and renders it as parameter text: a fixed prefix followed by the
 * ByteArrayStringCodec encoding of the address. The name and the prefix come from a two-entry
 * table that is built once when the class loads. accept casts the handler to
 * AddressCommandHandler, so passing a handler without that interface throws ClassCastException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class BinaryDataMessage extends BaseReply {
    private final Hostname data;
    private static final String[] strings;

    static {
        {
            strings = new String[]{(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))) };
        }
    }

    public BinaryDataMessage(ConnectionContext context, Hostname address) {
        super(context);
        // A null address is refused here because getParametersString encodes it without any check
        // of its own.
        Assert.notNull(address);
        data = address;
    }

    public Hostname getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The encoding is rebuilt from the stored Hostname on every call; no result is cached.
        return strings[1] + ByteArrayStringCodec.encode(data);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AddressCommandHandler)handler).visit(this);
    }

    private static char[] scrambleChars(final String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x0045);
        }
        return chars;
    }

    private static String unscrambleString(final char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x006d : (i % 5 == 1 ? 0x003f : (i % 5 == 2 ? 0x000b : (i % 5 == 3 ? 0x003d : 0x0045)))));
        }
        return new String(chars).intern();
    }
}
