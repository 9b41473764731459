/*
 * Reply codec for a name followed by one text argument, mapped to ValidatedTextItem. write emits
 * the name then the item's text; read returns null unless the first token matches the name
 * ignoring case, then passes the remaining text token to a new ValidatedTextItem.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TargetCommandCodec implements ReplyCodec {
    
    /**
     * strings[0] is the name, [1] the delimiter and [2] the command.
     */
    private static final String[] strings;
    
    public String getName() {
        return strings[0];
    }
    
    public Class getReplyClass() {
        return ValidatedTextItem.class;
    }
    
    public String getCommand() {
        return strings[2];
    }
    
    public boolean isMultiline() {
        return false;
    }
    
    public void write(BaseReply reply, OutputStream os) throws IOException {
        // A reply of any other type throws ClassCastException at this cast, since no class check
        // comes first.
        ValidatedTextItem r = (ValidatedTextItem) reply;
        CommandIo.writeToken(getName(), strings[1], false, false, os);
        CommandIo.writeToken(r.getText(), strings[1], false, true, os);
    }
    
    public BaseReply read(ConnectionContext context, InputStream is) throws IOException {
        String actualName = CommandIo.readToken(is, false, strings[1]);
        
        if(!actualName.equalsIgnoreCase(getName())) {
            return null;
        }
        
        // The text is passed on as read, so any checks on it happen in the ValidatedTextItem
        // constructor.
        String text = CommandIo.readToken(is, true, strings[1]);
        return new ValidatedTextItem(context, text);
    }
    
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets its char XORed with 0x05.
        if (chars.length == 1)
            chars[0] ^= 0x05;
        return chars;
    }
    
    // reverses the XOR encoding of the string constants
    private static String decodeString(char[] data)
    {
        int size = data.length;
        char[] key = {0x0044,0x0069,0x0054,0x0066,0x0005};
        for(int i = 0; i < size; i++) {
            // The key is applied cyclically by index and the result is interned.
            data[i] ^= key[i % key.length];
        }
        return new String(data).intern();
    }
    
    static
    {
        String[] s = new String[3];
        s[0] = decodeString(decodeChars(""));
        s[1] = decodeString(decodeChars(""));
        s[2] = decodeString(decodeChars(""));
        strings = s;
    }
}
