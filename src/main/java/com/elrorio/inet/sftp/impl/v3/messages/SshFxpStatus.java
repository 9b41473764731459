/*
 * Represents an SFTP status reply: a request id, a numeric status code, and two byte fields,
 * message and tag. The String constructor encodes both text fields with StringTools using
 * strings[5], and the String getters decode them with the same value, so text round-trips through
 * that one setting. Dispatch goes through accept, which hands the packet to a Handler.
 */
package com.elrorio.inet.sftp.impl.v3.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpStatus extends SshFxp {

    /**
     * Status codes 0 to 8. The code field is stored as given and is not checked against this
     * range, so other values pass through unchanged.
     */
    public static final int OK                  = 0;
    public static final int EOF                 = 1;
    public static final int NO_SUCH_FILE        = 2;
    public static final int PERMISSION_DENIED   = 3;
    public static final int FAILURE             = 4;
    public static final int BAD_MESSAGE         = 5;
    public static final int NO_CONNECTION       = 6;
    public static final int CONNECTION_LOST     = 7;
    public static final int OP_UNSUPPORTED      = 8;

    private final int code;
    /**
     * Raw message and tag bytes, stored and returned as the same arrays.
     */
    private final byte[] message;
    private final byte[] tag;

    /**
     * Both byte arrays must be non-null. Assert.notNull checks message before tag, so a null
     * message is reported first.
     */
    public SshFxpStatus(ConnectionContext context, long id, int code, byte[] message, byte[] tag) {
        super(context, id);
        this.code = code;
        Assert.notNull(message);
        this.message = message;
        Assert.notNull(tag);
        this.tag = tag;
    }

    /**
     * Takes an explicit id from the caller instead of getId, because a status reply carries the id
     * of the request it answers.
     */
    public SshFxpStatus(ConnectionContext context, long id, int code, String message, String tag) {
        this(context, id, code, StringTools.encode(message, strings[5]), StringTools.encode(tag, strings[5]));
    }

    public int getCode() {
        return code;
    }

    public byte[] getMessage() {
        return message;
    }

    public String getMessageString() {
        return StringTools.decode(message, strings[5]);
    }

    public byte[] getTag() {
        return tag;
    }

    public String getTagString() {
        return StringTools.decode(tag, strings[5]);
    }

    public String getName() {
        return strings[4];
    }

    /**
     * Builds the parameter text by joining the id, the code, the decoded message and the decoded
     * tag with separators from strings.
     */
    public String getParametersString() {
        return strings[2] + id + strings[1] + code + strings[3] + getMessageString() + strings[0] + getTagString();
    }

    /**
     * The cast requires the handler to implement SshFxpStatus.Handler; any other EventHandler
     * fails with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SshFxpStatus s);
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
                xorChars[_iterator] ^= xorKey()[((_iterator) % (5))];
                ++_iterator;
            }
        }
        return new String(xorChars).intern();
    }

    static private int[] xorKey() {
        return new int[] {
                0x4e,
                0x68,
                0x1e,
                0x1f,
                0x0b
        };
    }

    /**
     * A one-char input gets an extra XOR with the last key entry; other inputs are returned
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x0b;
        return chars;
    }

    private static final String[] strings = {
            xorDecode(toXorChars("")),/* 0 */
            xorDecode(toXorChars("")),/* 1 */
            xorDecode(toXorChars("")),/* 2 */
            xorDecode(toXorChars("")),/* 3 */
            xorDecode(toXorChars("")),/* 4 */
            xorDecode(toXorChars(""))/* 5 */
    };
}
