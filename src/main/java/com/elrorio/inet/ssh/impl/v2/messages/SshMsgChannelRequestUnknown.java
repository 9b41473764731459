/*
 * Channel request whose type the caller supplies, keeping the remaining request data as raw bytes.
 * Unlike the other channel requests, the type is not a static TYPE but whatever bytes the
 * constructor receives. getParametersString adds a hex dump of the data, its length taken from
 * adjustSize applied to data.length.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelRequestUnknown extends SshMsgChannelRequest {

    private final byte[] data;

    public SshMsgChannelRequestUnknown(ConnectionContext connectionContext, long recipientChannel, byte[] type, boolean wantReply, byte[] data) {
        super(connectionContext, recipientChannel, type, wantReply);
        // Null data is rejected; an empty array is accepted.
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getParametersString() {
        // A new HexFormat is made on each call, and the dump always starts at offset 0.
        return super.getParametersString() + separator +  new HexFormat().format(data, 0, adjustSize(data.length));
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Set by a field initializer when the class loads, using the static prepare and decode
     * declared below.
     */
    private static final String separator = decode(prepare(""));

    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // 1 << 2 is 4, the XOR value for a one-char input.
            chars[0] ^= 1 << 2;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        char[] result = chars;
        final char[] table = { 111, 119, 14, 100, 4 };
        for (int i = 0, len = chars.length; i < len; i++) {
            // Writes into the array passed in; prepare's toCharArray gives it a fresh one.
            result[i] ^= table[i % table.length];
        }
        return new String(result).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SshMsgChannelRequestUnknown requestUnknown);
    }
}
