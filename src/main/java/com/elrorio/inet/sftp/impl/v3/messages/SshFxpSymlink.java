/*
 * Represents an SFTP symlink request that holds a link path and a target path as raw bytes, plus a
 * request id. The String constructor encodes both paths with StringTools using strings[4] and
 * takes its id from getId(context). The String getters decode with the same value. accept passes
 * the packet to a Handler.
 */
package com.elrorio.inet.sftp.impl.v3.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpSymlink extends SshFxp {

    /**
     * Path of the link to be created; targetpath holds what the link points to. Both arrays are
     * kept and returned as given, without copying.
     */
    private final byte[] linkpath;
    private final byte[] targetpath;

    /**
     * linkpath is checked for null before targetpath, and both must be non-null.
     */
    public SshFxpSymlink(ConnectionContext context, long id, byte[] linkpath, byte[] targetpath) {
        super(context, id);
        Assert.notNull(linkpath);
        this.linkpath = linkpath;
        Assert.notNull(targetpath);
        this.targetpath = targetpath;
    }

    /**
     * Arguments come in the order link, then target, matching the field order in the byte
     * constructor.
     */
    public SshFxpSymlink(ConnectionContext context, String linkpath, String targetpath) {
        this(context, getId(context), StringTools.encode(linkpath, strings[4]), StringTools.encode(targetpath, strings[4]));
    }

    public byte[] getLinkpath() {
        return linkpath;
    }

    public String getLinkpathString() {
        return StringTools.decode(linkpath, strings[4]);
    }

    public byte[] getTargetpath() {
        return targetpath;
    }

    public String getTargetpathString() {
        return StringTools.decode(targetpath, strings[4]);
    }

    public String getName() {
        return strings[0];
    }

    /**
     * Joins the id, the link path and the target path, in that order, with separators from
     * strings.
     */
    public String getParametersString() {
        return strings[3] + id + strings[2] + getLinkpathString() + strings[1] + getTargetpathString();
    }

    /**
     * The cast requires the handler to implement SshFxpSymlink.Handler; any other EventHandler
     * fails with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SshFxpSymlink packet);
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
                0x20,
                0x2b,
                0x5e,
                0x59,
                0x5c
        };
    }

    /**
     * A one-char input gets an extra XOR with the last key entry; other inputs are returned
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x5c;
        return chars;
    }

    private static final String[] strings = {
            xorDecode(toXorChars("")),/* 0 */
            xorDecode(toXorChars("")),/* 1 */
            xorDecode(toXorChars("")),/* 2 */
            xorDecode(toXorChars("")),/* 3 */
            xorDecode(toXorChars(""))/* 4 */
    };
}
