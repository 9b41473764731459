/*
 * Holds a request id and a path kept as bytes, and converts between that byte form and a String
 * through StringTools using label 2 of the static table. The String constructor encodes the path
 * and getPathString decodes it, so both rely on the same table entry. accept hands the message to
 * a Handler, and getName and getParametersString give its display form.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpLstat extends SshFxp {
    private final byte[] path;
    
    public SshFxpLstat(ConnectionContext cc, long id, byte[] path) {
        super(cc, id);
        // The path bytes are stored as given. Callers using this constructor pass the bytes
        // already encoded.
        Assert.notNull(path);
        this.path = path;
    }
    
    public SshFxpLstat(ConnectionContext cc, String path) {
        // Encodes with strings[2], the same entry that getPathString decodes with. Changing only
        // one of the two indexes would break the round trip.
        this(cc, getId(cc), StringTools.encode(path, strings[2]));
    }
    
    public byte[] getPath() {
        return path;
    }
    
    public String getPathString() {
        // Rebuilds the String on every call instead of caching it.
        return StringTools.decode(path, strings[2]);
    }
    
    @Override
    public String getName() {
        return strings[3];
    }
    
    @Override
    public String getParametersString() {
        // Labels 1 and 0, in that order, surround the id and the decoded path; label 3 is the
        // name.
        return strings[1] + id + strings[0] + getPathString();
    }
    
    @Override
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }
    
    public interface Handler extends EventHandler {
        void handle(SshFxpLstat lstat);
    }
    
    private static final String strings[] = {
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex(""))
    };
    
    // Reverses the XOR obfuscation of the string constants.
    private static char[] decodeHex(String s) {
        // Only a one-char input is XORed here, with 0x1a (26).
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 3 gives remainder 3, so key 38. Indexes 0 and 1 share key 59.
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interns the decoded label.
        return new String(chars).intern();
    }
}
