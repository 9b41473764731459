/*
 * Immutable event that carries a single non-empty argument on a connection context. getName and
 * getParametersString return fixed strings, with the parameters text formed by joining a prefix
 * and the argument. accept dispatches the event to visitConnection on the given handler. The
 * handler must implement ConnectionEventHandler; otherwise the cast throws ClassCastException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedArgEvent extends BaseReply {

    /**
     * Validated by Assert.isValidString in the constructor and never changed afterwards.
     */
    private final String argument;

    public NamedArgEvent(ConnectionContext context, String argument) {
        super(context);
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The stored argument is appended to the strings[0] prefix with nothing between them.
        return strings[0] + argument;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ConnectionEventHandler)handler).visitConnection(this);
    }

//---------------------------------------------------------
// Strings
//---------------------------------------------------------

    private static final String[] strings = new String[]{
      decodeString(xorChars("")),
      decodeString(xorChars("")),
    };

        /**
         * A one-character string has that character XORed with a constant; any other length is
         * returned as is.
         */
        private static char[] xorChars(String str) {
            char[] arr$ = str.toCharArray();
            if (arr$.length  == 1) {
                arr$[0] ^= ((char)0xd);
            }
            return arr$;
        }

        /**
         * XORs each character with one of five constants chosen by index modulo 5 and returns the
         * interned string.
         */
        private static String decodeString(char[] arr$) {
            int length$ = arr$.length;
            int i$ = 0;
            for (; i$ < length$; i$++) {
                arr$[i$] ^= ((i$ % 5) == 0) ? ((char)0x67) :
                            ((i$ % 5) == 1) ? ((char)0x3a) :
                            ((i$ % 5) == 2) ? ((char)0x52) :
                            ((i$ % 5) == 3) ? ((char)0x64) :
                            ((char)0xd);
            }
            return new String(arr$).intern();
        }
}
