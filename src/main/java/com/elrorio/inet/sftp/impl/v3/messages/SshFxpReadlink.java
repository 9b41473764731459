/*
 * Represents an SFTP readlink request that carries one path as raw bytes next to its request id.
 * The String constructor encodes the path with StringTools using strings[2], and getPathString
 * decodes it with the same value, so both directions share one setting. Dispatch goes through
 * accept, which hands the packet to a Handler.
 */
package com.elrorio.inet.sftp.impl.v3.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpReadlink extends SshFxp {

    /**
     * Raw path bytes. The array is stored and returned without copying, so a caller's later
     * changes show through getPath.
     */
    private final byte[] path;

    /**
     * Rejects a null path through Assert.notNull before storing it.
     */
    public SshFxpReadlink(ConnectionContext context, long id, byte[] path) {
        super(context, id);
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Takes its id from getId(context) rather than from the caller.
     */
    public SshFxpReadlink(ConnectionContext context, String path) {
        this(context, getId(context), StringTools.encode(path, strings[2]));
    }

    public byte[] getPath() {
        return path;
    }

    public String getPathString() {
        return StringTools.decode(path, strings[2]);
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        return strings[1] + id + strings[0] + getPathString();
    }

    /**
     * The cast requires the handler to implement SshFxpReadlink.Handler; any other EventHandler
     * fails with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SshFxpReadlink packet);
    }

    /**
     * Rewrites the given array in place, XORing each char with the key entry at index mod 5, and
     * returns the interned result.
     */
    private static String xorDecode(final char[] data) {
        char[] xorChars = data;
        int _iterator = 0;
        while ((xorChars.length) > (_iterator)) {
            {
                xorChars[_iterator] ^= (xorKey()[(_iterator) % (5)]);
                ++_iterator;
            }
        }
        return new String(xorChars).intern();
    }

    static private int[] xorKey() {
        return new int[] {
                0x4f,
                0x19,
                0x50,
                0x2f,
                0x11
        };
    }

    /**
     * A one-char input gets an extra XOR with the last key entry before xorDecode runs; empty and
     * longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x11;
        return chars;
    }

    private static final String[] strings = {
            xorDecode(toXorChars("")),/* 0 */
            xorDecode(toXorChars("")),/* 1 */
            xorDecode(toXorChars("")),/* 2 */
            xorDecode(toXorChars(""))/* 3 */
    };
}
