/*
 * Immutable event that carries one non-empty string argument on a connection context. It matches
 * NamedArgEvent in its fields and text formatting but dispatches to visitCommand on a
 * CommandEventHandler2. A handler of any other type makes accept throw ClassCastException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringArgEvent extends BaseReply {

    /**
     * Checked once by Assert.isValidString at construction and never changed afterwards.
     */
    private final String argument;

    public StringArgEvent(ConnectionContext ctx, String argument) {
        super(ctx);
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
        // The argument follows the strings[0] prefix with nothing inserted between them.
        return strings[0] + argument;
    }   

    @Override
    protected void accept(EventHandler handler) {
        ((CommandEventHandler2)handler).visitCommand(this);
    }    
    
    private static final String[] strings = new String[]{
        decodeString(xorChars("")),
        decodeString(xorChars("")),
    };
    
        /**
         * A one-character string has that character XORed with a constant; other lengths come back
         * as they are.
         */
        private static char[] xorChars(String str) {
            char[] arr$ = str.toCharArray();
            if (arr$.length  == 1) {
                arr$[0] ^= ((char)0x37);
            }
            return arr$;
        }
        
        /**
         * XORs each character with one of five constants chosen by index modulo 5, then interns
         * the string.
         */
        private static String decodeString(char[] arr$) {
            int length$ = arr$.length;
            int i$ = 0;
            for (; i$ < length$; i$++) {
                arr$[i$] ^= ((i$ % 5) == 0) ? ((char)0x1b) :
                            ((i$ % 5) == 1) ? ((char)0x7e) :
                            ((i$ % 5) == 2) ? ((char)0x6d) :
                            ((i$ % 5) == 3) ? ((char)0x28) :
                            ((char)0x37);
            }
            return new String(arr$).intern();
        }
        
}
