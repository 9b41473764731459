/*
 * Reply naming a path with optional start and end offsets, validated once in the constructor and
 * then immutable. getParametersString joins constant separators with the path and both bounds, and
 * accept dispatches to a RangeItemHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeItem extends BaseReply {
    
    private final String path;
    private final Long start;
    private final Long end;
    
    private static final String[] strings;
    
    public RangeItem(ConnectionContext context, String path, Long start, Long end) {
        super(context);
        // The path must pass Assert.isValidString before any bound is checked.
        Assert.isValidString(path);
        this.path = path;
        
        // A non-null start must lie between 0 and end inclusive, so start 0 with end 0 passes
        // while start 10 with end 5 fails; strings[4] is the failure message for both bound
        // checks.
        if (start != null)
            Assert.inRangeInclusive(start, 0L, end, strings[4]);
        // A non-null end must be at least 0, and either bound may be null.
        if (end != null)
            Assert.greaterOrEqual(end, 0L, strings[4]);
        
        this.start = start;
        this.end = end;
    }
    
    public String getPath() {
        return path;
    }
    
    public Long getStart() {
        return start;
    }
    
    public Long getEnd() {
        return end;
    }
    
    @Override
    public String getName() {
        return strings[0];
    }
    
    @Override
    public String getParametersString() {
        // Java concatenation writes a null bound as "null", so start null with end 100 yields
        // "null" and "100" between the separators.
        return strings[3] + path + strings[2] + start + strings[1] + end;
    }
    
    @Override
    protected void accept(EventHandler handler) {
        ((RangeItemHandler) handler).handle(this);
    }
    
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets its char XORed with 0x7C.
        if (chars.length == 1)
            chars[0] ^= 0x7C;
        return chars;
    }
    
    // reverses the XOR encoding of the string constants
    private static String decodeString(char[] data)
    {
        int size = data.length;
        char[] key = {0x005D,0x0006,0x0052,0x0075,0x007C};
        for(int i = 0; i < size; i++) {
            // The five-entry key repeats by index, and the result is interned.
            data[i] ^= key[i % key.length];
        }
        return new String(data).intern();
    }
    
    static
    {
        String[] s = new String[5];
        s[0] = decodeString(decodeChars(""));
        s[1] = decodeString(decodeChars(""));
        s[2] = decodeString(decodeChars(""));
        s[3] = decodeString(decodeChars(""));
        s[4] = decodeString(decodeChars(""));
        strings = s;
    }
}
