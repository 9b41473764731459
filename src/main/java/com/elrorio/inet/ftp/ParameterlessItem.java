/*
 * Reply with no parameters whose name is a class-wide constant set at load; its parameter string
 * is always empty and accept hands it to a ParameterlessItemHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

public final class ParameterlessItem extends BaseReply {
    
    private static final String commandName;
    
    public ParameterlessItem(ConnectionContext context) {
        super(context);
    }
    
    @Override
    public String getName() {
        return commandName;
    }
    
    @Override
    public String getParametersString() {
        return "";
    }
    
    /**
     * A handler that does not implement ParameterlessItemHandler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ParameterlessItemHandler) handler).handle(this);
    }
    
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input has its char XORed with 0x75; others are left as is.
        if (chars.length == 1)
            chars[0] ^= 0x75;
        return chars;
    }
    
    // reverses the XOR encoding of the string constants
    private static String decodeString(char[] data)
    {
        int size = data.length;
        char[] key = {0x0015,0x001D,0x003E,0x002D,0x0075};
        for(int i = 0; i < size; i++) {
            // The key is cycled by index modulo five, and the result is interned.
            data[i] ^= key[i % key.length];
        }
        return new String(data).intern();
    }
    
    static
    {
        commandName = decodeString(decodeChars(""));
    }
}
