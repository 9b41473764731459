/*
 * Carries channel data: a 32-bit recipient channel id followed by a length-prefixed byte payload
 * framed by SshString. readFrom and writeTo handle the fields in the same order, id then payload,
 * and writeTo puts them after the header that Message writes. The connection-level accept passes
 * the id for routing, while the channel-level accept delivers the message as data.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>SshMsgChannelData</code>
 * 
 * SSH_MSG_CHANNEL_DATA message carrying data for the recipient channel.
 */

public class SshMsgChannelData extends Message implements ConnectionDispatchable, ChannelDispatchable {
    public static final int TYPE = 94;
    private final long recipientChannel;
    /**
     * Stored and returned as the same array reference with no copy, so changes a caller makes show
     * up in later writes.
     */
    private final byte[] data;

    public static SshMsgChannelData readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long recip = SshUint32.readLongFrom(in);
        byte[] data = SshString.readValue(in);
        return new SshMsgChannelData(recip, data);
    }

    public SshMsgChannelData(long recip, byte[] data) {
        super(TYPE);
        this.recipientChannel = recip;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshString.writeValue(data, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public byte[] getData() {
        return data;
    }

    public void accept(ConnectionMessageDispatcher adapter) {
        Assert.notNull(adapter);
        // The id travels with the message so the dispatcher can find the channel before any data
        // handling.
        adapter.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher messageDispatcher) {
        Assert.notNull(messageDispatcher);
        messageDispatcher.onSshMsgChannelData(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Output is table entry 1, then entry 0 joined with the channel id; the payload bytes are
        // not included.
        sb.append(strings[1]);
        sb.append(strings[0] + recipientChannel);
        return (sb.toString());
    }

    private static String deobfuscate(char src[]) {
        // XORs each char in place with a key chosen by index mod 5, e.g. index 3 uses 39 and index
        // 4 the default 37, then interns the result.
        for (int i = 0, loops = src.length; i < loops; i++) {
            char c = src[i];
            char c1;
            switch (i % 5) {
            default:
                c1 = (char) (c ^ 37);
                break;

            case 0:
                c1 = (char) (c ^ 72);
                break;

            case 1:
                c1 = (char) (c ^ 17);
                break;

            case 2:
                c1 = (char) (c ^ 40);
                break;

            case 3:
                c1 = (char) (c ^ 39);
                break;
            }
            src[i] = c1;
        }

        return (new String(src).intern());
    }

    private static char[] xorChars(String string) {
        // Works on a copy from toCharArray; a single-char input is first XORed with 0x25, the same
        // value as the default key 37.
        char[] result = string.toCharArray();

        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x25);
        }

        return (result);
    }

    private static final String[] strings;

    static {
        // initialize the string table
        String[] values = new String[]{
            deobfuscate(xorChars("")),
            deobfuscate(xorChars("")),
        };

        strings = values;
    }
}
