/*
 * Holds a request id and an array of Name entries and exposes them for handlers.
 * getParametersString lists every entry after the id, using each entry's own string form. accept
 * dispatches to a Handler, and labels come from a static table decoded once when the class is
 * initialised.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SshFxpName extends SshFxp {
    private final Name[] names;
    
    public SshFxpName(ConnectionContext cc, long id, Name[] names) {
        super(cc, id);
        // Only the array itself is checked for null; its elements are not, and a null element is
        // appended as the text "null". The array is stored by reference.
        Assert.notNull(names);
        this.names = names;
    }
    
    public Name[] getNames() {
        return names;
    }
    
    @Override
    public String getName() {
        return strings[0];
    }
    
    @Override
    public String getParametersString() {
        // Starts the text with label 2 followed by the id, then label 1, then the entries.
        StringBuffer sb = new StringBuffer(strings[2]).append(id);
        sb.append(strings[1]);
        // Puts a separator before every entry except the first, so three names give two
        // separators. An empty array adds no entries, and the closing append still runs.
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                sb.append("");
            }
            sb.append(names[i]);
        }
        sb.append("");
        return sb.toString();
    }
    
    @Override
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }
    
    public interface Handler extends EventHandler {
        void handle(SshFxpName name);
    }
    
    private static final String strings[] = {
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex(""))
    };
    
    // Reverses the XOR obfuscation of the string constants.
    private static char[] decodeHex(String s) {
        // Only a one-char input is XORed here, with 0x10 (16).
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 5 wraps to remainder 0 and reuses key 101.
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The decoded label is interned.
        return new String(chars).intern();
    }
}
