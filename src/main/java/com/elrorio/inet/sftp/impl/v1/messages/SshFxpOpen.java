/*
 * Holds a request id, a file name as bytes, an int of open flags and an Attrs value. The flag
 * constants are single bits, so callers combine them with OR, and the boolean helpers test them.
 * The create-dependent helpers also require CREAT, and appendFile also requires WRITE. The String
 * constructor encodes the name through StringTools with label 4, which getFilenameString uses to
 * decode it again. accept hands the message to a Handler.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpOpen extends SshFxp {
    /**
     * Each flag is a distinct power of two. For example, READ | WRITE | CREAT is 11, binary 1011.
     */
    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int APPEND = 4;
    public static final int CREAT = 8;
    public static final int TRUNC = 16;
    public static final int EXCL = 32;
    private final byte[] filename;
    private final int pflags;
    private final Attrs attrs;
    
    public SshFxpOpen(ConnectionContext cc, long id, byte[] filename, int pflags, Attrs attrs) {
        super(cc, id);
        Assert.notNull(filename);
        this.filename = filename;
        // pflags is not range-checked, so bits outside the six constants are kept and only show in
        // the binary text.
        this.pflags = pflags;
        Assert.notNull(attrs);
        this.attrs = attrs;
    }
    
    public SshFxpOpen(ConnectionContext cc, String filename, int pflags, Attrs attrs) {
        // Gets the id from getId(cc) and encodes the name with strings[4]. That entry has to stay
        // the same as the one in getFilenameString.
        this(cc, getId(cc), StringTools.encode(filename, strings[4]), pflags, attrs);
    }
    
    public byte[] getFilename() {
        return filename;
    }
    
    public String getFilenameString() {
        return StringTools.decode(filename, strings[4]);
    }
    
    public int getPflags() {
        return pflags;
    }
    
    public Attrs getAttrs() {
        return attrs;
    }
    
    public boolean createFile() {
        return (pflags & CREAT) != 0;
    }
    
    public boolean truncateFile() {
        // TRUNC counts only together with CREAT. For pflags 18 (WRITE | TRUNC) this returns false,
        // while for 26 (WRITE | CREAT | TRUNC) it returns true.
        return createFile() && (pflags & TRUNC) != 0;
    }
    
    public boolean createExclusive() {
        // EXCL likewise only counts when CREAT is also set.
        return createFile() && (pflags & EXCL) != 0;
    }
    
    public boolean readFile() {
        return (pflags & READ) != 0;
    }
    
    public boolean writeFile() {
        return (pflags & WRITE) != 0;
    }
    
    public boolean appendFile() {
        // APPEND counts only when WRITE is set. For example, pflags 5 (READ | APPEND) gives false,
        // and 6 gives true.
        return writeFile() && (pflags & APPEND) != 0;
    }
    
    @Override
    public String getName() {
        return strings[5];
    }
    
    @Override
    public String getParametersString() {
        // Shows the flags as a binary string, so pflags 26 prints as 11010, followed by the attrs
        // text.
        return strings[2] + id + strings[1] + getFilenameString() + strings[3] + Integer.toBinaryString(pflags) + strings[0] + attrs + "";
    }
    
    @Override
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }
    
    public interface Handler extends EventHandler {
        void handle(SshFxpOpen open);
    }
    
    private static final String strings[] = {
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex("")),
            decode(decodeHex(""))
    };
    
    // Reverses the XOR obfuscation of the string constants.
    private static char[] decodeHex(String s) {
        // Only a one-char input is XORed here, with 0x31 (49).
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x31;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 8 gives remainder 3, so key 98.
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The label is interned.
        return new String(chars).intern();
    }
}
