/*
 * Subsystem channel request that holds the subsystem name as raw bytes and accepts it either as
 * bytes or as a String. The same strings[1] value is used to encode in the String constructor, to
 * decode in getSubsystemString and to build TYPE, so all three agree. accept casts the handler to
 * Handler before calling it.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelRequestSubsystem extends SshMsgChannelRequest {

    public static final String TYPE_STRING;
    public static final byte[] TYPE;

    private final byte[] subsystem;

    public SshMsgChannelRequestSubsystem(ConnectionContext connectionContext, long recipientChannel, boolean wantReply, byte[] subsystem) {
        super(connectionContext, recipientChannel, TYPE, wantReply);
        // A null name is rejected; an empty array is accepted.
        Assert.notNull(subsystem);
        this.subsystem = subsystem;
    }

    public SshMsgChannelRequestSubsystem(ConnectionContext connectionContext, long recipientChannel, boolean wantReply, String subsystem) {
        // Encodes with strings[1], then delegates, so the bytes constructor's null check also
        // covers the encoded result.
        this(connectionContext, recipientChannel, wantReply, StringTools.encode(subsystem, strings[1]));
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getSubsystem() {
        return subsystem;
    }

    public String getSubsystemString() {
        return StringTools.decode(subsystem, strings[1]);
    }

    @Override
    public String getParametersString() {
        // Decoded name is added after the base fields.
        return super.getParametersString() + strings[0] + getSubsystemString();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static final String[] strings;
    static {
        // TYPE_STRING is set first, but TYPE comes last because it needs strings[1], which exists
        // only after the array is built.
        TYPE_STRING = decode(prepare(""));
        strings = new String[]{
                decode(prepare("")),
                decode(prepare(""))
        };
        TYPE = StringTools.encode(TYPE_STRING, strings[1]);
    }

    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-char input is XORed once; other lengths are untouched.
            chars[0] ^= 0x61;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        char[] result = chars;
        final char[] table = { 83, 91, 114, 67, 97 };
        for (int i = 0, len = chars.length; i < len; i++) {
            // Key position is i mod 5, so char 6 uses table[1].
            result[i] ^= table[i % table.length];
        }
        return new String(result).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SshMsgChannelRequestSubsystem subsystem);
    }
}
