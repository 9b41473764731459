/*
 * Holds one SFTP rename request: its id plus the old and new paths as raw bytes. String views are
 * produced by StringTools with strings[0] as the encoding argument. Handlers receive the message
 * through accept, which passes it to the SshFxpRename.Handler overload.
 */
package com.elrorio.inet.sftp.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpRename extends SshFxp {
    private final byte[] oldpath;
    private final byte[] newpath;
    /**
     * Filled once by the static initializer. Index 0 is the encoding argument, 4 is the message
     * name, and 1 to 3 are text placed around the values in getParametersString.
     */
    private static final String[] strings;

    public SshFxpRename(ConnectionContext connectionContext, long id, byte[] oldpath, byte[] newpath) {
        super(connectionContext, id);
        Assert.notNull(oldpath);
        // The arrays are stored as given and not copied, so the byte getters return these same
        // arrays.
        this.oldpath = oldpath;
        Assert.notNull(newpath);
        this.newpath = newpath;
    }

    public SshFxpRename(ConnectionContext connectionContext, String oldpath, String newpath) {
        // The id comes from the inherited getId for this connection, and encoding uses the same
        // strings[0] argument that the String getters decode with.
        this(connectionContext, getId(connectionContext), StringTools.encode(oldpath, strings[0]), StringTools.encode(newpath, strings[0]));
    }

    public byte[] getOldpath() {
        return this.oldpath;
    }

    public String getOldpathString() {
        return StringTools.decode(this.oldpath, strings[0]);
    }

    public byte[] getNewpath() {
        return this.newpath;
    }

    public String getNewpathString() {
        return StringTools.decode(this.newpath, strings[0]);
    }

    public String getName() {
        return strings[4];
    }

    public String getParametersString() {
        return strings[2] + this.id + strings[3] + this.getOldpathString() + strings[1] + this.getNewpathString();
    }

    /**
     * A handler that does not implement SshFxpRename.Handler makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((SshFxpRename.Handler)eventHandler).handle(this);
    }

    static {
        strings = new String[]{decipher(toKeyChars("")).intern(), decipher(toKeyChars("")).intern(), decipher(toKeyChars("")).intern(), decipher(toKeyChars("")).intern(), decipher(toKeyChars("")).intern()};
    }

    /**
     * A single-char input gets one extra XOR with 0x18; inputs of other lengths pass through
     * unchanged.
     */
    private static char[] toKeyChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x18;
        }

        return c;
    }

    /**
     * Overwrites the array in place, XORing each char with one of five fixed values chosen by its
     * index modulo 5.
     */
    private static String decipher(char[] c) {
        int i = 0;

        for (int i0 = c.length; i < i0; ++i) {
            switch (i % 5) {
                case 0:
                    c[i] ^= ',';
                    break;
                case 1:
                    c[i] ^= '7';
                    break;
                case 2:
                    c[i] ^= '9';
                    break;
                case 3:
                    c[i] ^= 'r';
                    break;
                default:
                    c[i] ^= 24;
            }
        }

        return (new String(c)).intern();
    }

    public static interface Handler extends EventHandler {
        void handle(SshFxpRename message);
    }
}
