/*
 * Models a channel-open request: a channel type name, the sender's channel id, its initial window
 * size, its maximum packet size, and trailing bytes whose layout depends on the channel type.
 * readFrom decodes the name with the charset named by string-table entry 0, then reads three
 * 32-bit values, then takes every byte the stream still reports as available as the trailing data.
 * writeTo emits the same sequence after the Message header. accept has one overload, for a
 * connection-level dispatcher.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>SshMsgChannelOpen</code>
 * 
 * SSH_MSG_CHANNEL_OPEN message requesting a channel of the given type.
 */

public class SshMsgChannelOpen extends Message implements ConnectionDispatchable {
    public static final int TYPE = 90;
    private final String channelType;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    private final byte[] data;

    public static SshMsgChannelOpen readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        String channelType = new String(SshString.readValue(in), strings[0]);
        long sender = SshUint32.readLongFrom(in);
        long windowSize = SshUint32.readLongFrom(in);
        long maxPacketSize = SshUint32.readLongFrom(in);

        // the rest of the stream is the channel type specific data
        byte[] data = new byte[in.available()];
        ReadUtil.read(data, in);

        return new SshMsgChannelOpen(channelType, sender, windowSize, maxPacketSize, data);
    }

    public SshMsgChannelOpen(String channelType, long sender, long windowSize, long maxPacketSize, byte[] data) {
        super(TYPE);
        // channelType must be non-null because writeTo encodes it; data is kept without a copy.
        Assert.notNull(channelType);
        this.channelType = channelType;
        senderChannel = sender;
        initialWindowSize = windowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Encodes with the same charset entry that readFrom decodes with, so a name survives a
        // round trip.
        SshString.writeValue(channelType.getBytes(strings[0]), out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maxPacketSize, out);
        // The trailing bytes are written raw, with no length prefix, so a reader must treat them
        // as the rest of the message.
        out.write(data);
    }

    public String getChannelType() {
        return channelType;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public byte[] getData() {
        return data;
    }

    public void accept(ConnectionMessageDispatcher adapter) {
        Assert.notNull(adapter);
        // Only one dispatch path: the whole message goes to the connection dispatcher's open
        // handler.
        adapter.onSshMsgChannelOpen(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Entries 5, 3, 4, 2 and 1 are joined with the type, sender id, window size and packet
        // size, in that order; data is omitted.
        sb.append(strings[5]);
        sb.append(strings[3] + this.channelType);
        sb.append(strings[4] + this.senderChannel);
        sb.append(strings[2] + this.initialWindowSize);
        sb.append(strings[1] + this.maxPacketSize);
        return (sb.toString());
    }

    private static String deobfuscate(char src[]) {
        // XORs each char in place by index mod 5, e.g. index 2 with 105 and index 4 with the
        // default 68, then interns it.
        for (int i = 0, loops = src.length; i < loops; i++) {
            char c = src[i];
            char c1;
            switch (i % 5) {
            default:
                c1 = (char) (c ^ 68);
                break;

            case 0:
                c1 = (char) (c ^ 115);
                break;

            case 1:
                c1 = (char) (c ^ 117);
                break;

            case 2:
                c1 = (char) (c ^ 105);
                break;

            case 3:
                c1 = (char) (c ^ 19);
                break;
            }
            src[i] = c1;
        }

        return (new String(src).intern());
    }

    private static char[] xorChars(String string) {
        char[] result = string.toCharArray();

        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x44);
        }

        return (result);
    }

    private static final String[] strings;

    public static boolean toggled;

    static {
        // initialize the string table
        String[] values = new String[]{
            deobfuscate(xorChars("")),
            deobfuscate(xorChars("")),
            deobfuscate(xorChars("")),
            deobfuscate(xorChars("")),
            deobfuscate(xorChars("")),
            deobfuscate(xorChars("")),
        };

        strings = values;
    }
}
