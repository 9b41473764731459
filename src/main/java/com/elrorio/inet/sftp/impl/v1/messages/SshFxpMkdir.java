/*
 * Holds a request id, a path as bytes and an Attrs value. The path is converted to and from a
 * String through StringTools with label 3 of the static table, used in both directions. Messages
 * are built with or without an explicit id, handed to a Handler by accept, and rendered for
 * display by getName and getParametersString. The five labels are decoded once when the class is
 * initialised.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpMkdir extends SshFxp {
    private final byte[] path;
    private final Attrs attrs;
    
    public SshFxpMkdir(ConnectionContext cc, long id, byte[] path, Attrs attrs) {
        super(cc, id);
        // Path and attrs are each null-checked through Assert before assignment, path first. The
        // array reference is kept as given.
        Assert.notNull(path);
        this.path = path;
        Assert.notNull(attrs);
        this.attrs = attrs;
    }
    
    public SshFxpMkdir(ConnectionContext cc, String path, Attrs attrs) {
        // Obtains the id from getId(cc) and encodes the path with strings[3], which must match the
        // entry used in getPathString.
        this(cc, getId(cc), StringTools.encode(path, strings[3]), attrs);
    }
    
    public byte[] getPath() {
        return path;
    }
    
    public Attrs getAttrs() {
        return attrs;
    }
    
    public String getPathString() {
        // Decodes the stored bytes with the same entry the String constructor encoded them with.
        return StringTools.decode(path, strings[3]);
    }
    
    @Override
    public String getName() {
        return strings[4];
    }
    
    @Override
    public String getParametersString() {
        // Labels 0 to 2 interleave with the id, the decoded path and attrs. Label 4 is the name
        // and label 3 the encoding entry, so the table needs all five.
        return strings[0] + id + strings[1] + getPathString() + strings[2] + attrs + "";
    }
    
    @Override
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }
    
    public interface Handler extends EventHandler {
        void handle(SshFxpMkdir mkdir);
    }
    
    private static final String strings[] = {
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex(""))
    };
    
    // Reverses the XOR obfuscation of the string constants.
    private static char[] decodeHex(String s) {
        // Only a one-char input is changed here, by XOR with 0x36 (54).
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 9 gives remainder 4, so it falls to the default key 54.
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal labels share storage.
        return new String(chars).intern();
    }
}
