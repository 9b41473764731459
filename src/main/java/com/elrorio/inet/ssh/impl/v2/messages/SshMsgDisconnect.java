/*
 * Disconnect message holding a reason code, a description and a tag. Text can be given as Strings,
 * encoded through StringTools with strings[4], or as bytes; getDescriptionString and getTagString
 * decode with the same strings[4], so a String given in comes back out unchanged. The int
 * constants name reason codes a caller can pass, but the constructor stores any int without
 * checking it against them.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class SshMsgDisconnect extends SshMsg {

    /**
     * Codes run from 1 to 15 with no gaps.
     */
    public static final int HOST_NOT_ALLOWED_TO_CONNECT = 1;
    public static final int PROTOCOL_ERROR = 2;
    public static final int KEY_EXCHANGE_FAILED = 3;
    public static final int RESERVED = 4;
    public static final int MAC_ERROR = 5;
    public static final int COMPRESSION_ERROR = 6;
    public static final int SERVICE_NOT_AVAILABLE = 7;
    public static final int PROTOCOL_VERSION_NOT_SUPPORTED = 8;
    public static final int HOST_KEY_NOT_VERIFIABLE = 9;
    public static final int CONNECTION_LOST = 10;
    public static final int BY_APPLICATION = 11;
    public static final int TOO_MANY_CONNECTIONS = 12;
    public static final int AUTH_CANCELLED_BY_USER = 13;
    public static final int NO_MORE_AUTH_METHODS_AVAILABLE = 14;
    public static final int ILLEGAL_USER_NAME = 15;

    private final int reasonCode;
    private final byte[] description;
    private final byte[] tag;

    public SshMsgDisconnect(ConnectionContext connectionContext, int reasonCode, byte[] description, byte[] tag) {
        super(connectionContext);
        this.reasonCode = reasonCode;
        // Description is checked before tag, so with both null the description check fails first;
        // empty arrays are accepted.
        Assert.notNull(description);
        this.description = description;
        Assert.notNull(tag);
        this.tag = tag;
    }

    public SshMsgDisconnect(ConnectionContext connectionContext, int reasonCode, String description, String tag) {
        // Both Strings are encoded before the bytes constructor runs its null checks on the
        // results.
        this(connectionContext, reasonCode, StringTools.encode(description, strings[4]), StringTools.encode(tag, strings[4]));
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public byte[] getDescription() {
        return description;
    }

    public String getDescriptionString() {
        // Builds a new String on every call.
        return StringTools.decode(description, strings[4]);
    }

    public byte[] getTag() {
        return tag;
    }

    public String getTagString() {
        return StringTools.decode(tag, strings[4]);
    }

    @Override
    public String getName() {
        return strings[5];
    }

    @Override
    public String getParametersString() {
        // Order is id, reason code as a bare number, description, then tag.
        return strings[3] + id + strings[2] + reasonCode + strings[0] + getDescriptionString() + strings[1] + getTagString();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static final String[] strings;
    static {
        strings = new String[]{
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare(""))
        };
    }

    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char input gets this extra XOR.
            chars[0] ^= 0x53;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        char[] result = chars;
        final char[] table = { 7, 109, 1, 103, 83 };
        for (int i = 0, len = chars.length; i < len; i++) {
            // Writes into the array it is given; char 10 uses table[0].
            result[i] ^= table[i % table.length];
        }
        return new String(result).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SshMsgDisconnect msgDisconnect);
    }
}
