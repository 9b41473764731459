/*
 * Immutable event that names a source and a target for a rename on a connection context. Both
 * values must be non-null but may be empty, since only Assert.notNull is applied.
 * getParametersString joins both values with fixed separators, and accept hands the event to a
 * handler that must implement RenameListener.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RenameEvent extends BaseReply {

    private final String from;
    private final String to;

    public RenameEvent(ConnectionContext ctx, String from, String to) {
        super(ctx);
        // Only null is rejected, so empty strings are allowed for both from and to.
        Assert.notNull(from);
        this.from = from;
        Assert.notNull(to);
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Puts strings[2] before the source and strings[1] between source and target, so the
        // source always comes first.
        return strings[2] + from + strings[1] + to;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((RenameListener) handler).handle(this);
    }

    private static final String[] strings = new String[]{
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))
    };

        /**
         * A one-character string has that character XORed with a constant; other lengths are
         * returned unchanged.
         */
        private static char[] xorChars(String str) {
            char[] arr$ = str.toCharArray();
            if (arr$.length  == 1) {
                arr$[0] ^= ((char)0x4);
            }
            return arr$;
        }

        /**
         * XORs each character with one of five constants chosen by index modulo 5 and interns the
         * result.
         */
        private static String decodeString(char[] arr$) {
            int length$ = arr$.length;
            int i$ = 0;
            for (; i$ < length$; i$++) {
                arr$[i$] ^= ((i$ % 5) == 0) ? ((char)0x30) :
                            ((i$ % 5) == 1) ? ((char)0x63) :
                            ((i$ % 5) == 2) ? ((char)0x49) :
                            ((i$ % 5) == 3) ? ((char)0x57) :
                            ((char)0x4);
            }
            return new String(arr$).intern();
        }
}
