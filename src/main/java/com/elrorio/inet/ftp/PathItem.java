/*
 * Reply that carries a path fixed at construction, while its name and parameter string are
 * constants from a table filled at load. The path is read only through getPath and does not appear
 * in getParametersString. accept dispatches the item to a PathItemHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PathItem extends BaseReply {
    
    private final String path;
    
    private static final String[] strings;
    
    public PathItem(ConnectionContext context, String path) {
        super(context);
        // A null path is rejected here, so getPath never returns null.
        Assert.notNull(path);
        this.path = path;
    }
    
    public String getPath() {
        return path;
    }
    
    @Override
    public String getName() {
        return strings[1];
    }
    
    @Override
    public String getParametersString() {
        // Returns a constant, not the stored path.
        return strings[0];
    }
    
    /**
     * A handler that is not a PathItemHandler throws ClassCastException at this cast.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((PathItemHandler) handler).handle(this);
    }
    
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets its char XORed with 0x4E.
        if (chars.length == 1)
            chars[0] ^= 0x4E;
        return chars;
    }
    
    // reverses the XOR encoding of the string constants
    private static String decodeString(char[] data)
    {
        int size = data.length;
        char[] key = {0x0029,0x0076,0x0054,0x006E,0x004E};
        for(int i = 0; i < size; i++) {
            // Key cycles every five chars, and the result is interned.
            data[i] ^= key[i % key.length];
        }
        return new String(data).intern();
    }
    
    static
    {
        String[] s = new String[2];
        s[0] = decodeString(decodeChars(""));
        s[1] = decodeString(decodeChars(""));
        strings = s;
    }
}
