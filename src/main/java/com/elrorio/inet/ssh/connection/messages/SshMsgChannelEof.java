/*
 * Models a channel end-of-file message carrying just the 32-bit recipient channel id. Parsing
 * reads that id, and serializing writes the Message header and then the id. The two accept
 * overloads route the message by id at connection level and report it as EOF at channel level.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>SshMsgChannelEof</code>
 * 
 * SSH_MSG_CHANNEL_EOF message, sent for the recipient channel.
 */

public class SshMsgChannelEof extends Message implements ConnectionDispatchable, ChannelDispatchable {
    public static final int TYPE = 96;
    /**
     * A long holds the unsigned 32-bit id without going negative.
     */
    private final long recipientChannel;

    public static SshMsgChannelEof readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // Only the id is read here, so the stream must already be past the message type.
        long recip = SshUint32.readLongFrom(in);
        return new SshMsgChannelEof(recip);
    }

    public SshMsgChannelEof(long recip) {
        super(TYPE);
        recipientChannel = recip;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public void accept(ConnectionMessageDispatcher adapter) {
        Assert.notNull(adapter);
        adapter.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher msgDispatcher) {
        Assert.notNull(msgDispatcher);
        // At channel level the dispatcher receives the message itself, not the id.
        msgDispatcher.onSshMsgChannelEof(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Entry 1 of the string table leads, then entry 0 joined with the id.
        sb.append(strings[1]);
        sb.append(strings[0] + recipientChannel);
        return (sb.toString());
    }

    private static String deobfuscate(char src[]) {
        // Each char is XORed in place by index mod 5, e.g. index 2 with 28 and index 9 (9 % 5 = 4)
        // with the default 36; the result is interned.
        for (int i = 0, loops = src.length; i < loops; i++) {
            char c = src[i];
            char c1;
            switch (i % 5) {
            default:
                c1 = (char) (c ^ 36);
                break;

            case 0:
                c1 = (char) (c ^ 66);
                break;

            case 1:
                c1 = (char) (c ^ 13);
                break;

            case 2:
                c1 = (char) (c ^ 28);
                break;

            case 3:
                c1 = (char) (c ^ 75);
                break;
            }
            src[i] = c1;
        }

        return (new String(src).intern());
    }

    private static char[] xorChars(String string) {
        // Builds a fresh array from toCharArray, XORing a one-char input with 0x24 first.
        char[] result = string.toCharArray();

        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x24);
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
