/*
 * Models the reply that accepts a channel open: recipient and sender channel ids, initial window
 * size, maximum packet size and any trailing bytes. readFrom reads the four 32-bit values in that
 * order, then takes as trailing data every byte that in.available() reports. writeTo writes the
 * Message header and the four values. accept routes the message to the connection-level
 * dispatcher's confirmation handler.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>SshMsgChannelOpenConfirmation</code>
 *
 * SSH_MSG_CHANNEL_OPEN_CONFIRMATION message.
 */

public class SshMsgChannelOpenConfirmation extends Message implements ConnectionDispatchable {
    public static final int TYPE = 91;
    /**
     * All four ids and sizes are unsigned 32-bit wire values held in longs.
     */
    private final long recipientChannel;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    private final byte[] data;

    public static SshMsgChannelOpenConfirmation readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // Field order here must match writeTo: recipient, sender, window size, packet size.
        long recipient = SshUint32.readLongFrom(in);

        long sender = SshUint32.readLongFrom(in);
        long initialWindowSize = SshUint32.readValue(in);
        long maxPacketSize = SshUint32.readLongFrom(in);

        // The trailing length comes from in.available(), so in must be limited to this message;
        // with no bytes left the array is empty.
        byte data[] = new byte[in.available()];
        ReadUtil.read(data, in);

        return new SshMsgChannelOpenConfirmation(recipient, sender, initialWindowSize, maxPacketSize, data);
    }

    public SshMsgChannelOpenConfirmation(long recipient, long sender, long windowSize, long maxPacketSize, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipient;
        this.senderChannel = sender;
        this.initialWindowSize = windowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maxPacketSize, out);
    }

    public long getRecipientChannel() {
        return this.recipientChannel;
    }

    public long getSenderChannel() {
        return this.senderChannel;
    }

    public long getInitialWindowSize() {
        return this.initialWindowSize;
    }

    public long getMaxPacketSize() {
        return this.maxPacketSize;
    }

    public byte[] getData() {
        return this.data;
    }

    public void accept(ConnectionMessageDispatcher adapter) {
        Assert.notNull(adapter);
        adapter.onSshMsgChannelOpenConfirmation(this);
    }

    @Override
    public String toString() {
        // Captures the shared SshMsgChannelOpen.toggled flag before building the text; when
        // AbstractEvent.flipped is set, the flag is set to the opposite of that captured value
        // afterwards, so each such call alternates it.
        boolean previousToggled = SshMsgChannelOpen.toggled;
        StringBuffer sb = new StringBuffer();
        // Entry 4 leads, then entries 0, 3, 2 and 1 joined with the recipient id, sender id,
        // window size and packet size.
        sb.append(strings[4]);
        sb.append(strings[0] + recipientChannel);
        sb.append(strings[3] + senderChannel);
        sb.append(strings[2] + initialWindowSize);
        sb.append(strings[1] + maxPacketSize);
        String result = sb.toString();
        if (AbstractEvent.flipped) {
            SshMsgChannelOpen.toggled = !previousToggled;
        }

        return result;
    }

    private static String deobfuscate(final char[] enc) {
        // XORs each char by index mod 5, e.g. index 1 with 25 and index 4 with the default 77,
        // writes it back into enc and interns the result.
        for (int i = 0, len = enc.length; i < len; i++) {
            char ch = enc[i];
            switch (i % 5) {
                case 0:
                    ch ^= 17;
                    break;
                case 1:
                    ch ^= 25;
                    break;
                case 2:
                    ch ^= 83;
                    break;
                case 3:
                    ch ^= 2;
                    break;
                default:
                    ch ^= 77;
                    break;
            }
            enc[i] = ch;
        }
        return (new String(enc)).intern();
    }

  private static char[] xorChars(final String enc) {
    // One-char inputs get an extra XOR with 0x4D (77); toCharArray leaves the literal untouched.
    char[] result = enc.toCharArray();
    if (result.length == 1) {
      result[0] = (char)(result[0] ^ 0x4D);
    }
    return result;
  }
  private static final String[] strings;
  static {
    String[] stringData = new String[] {
        deobfuscate(xorChars("")),
        deobfuscate(xorChars("")),
        deobfuscate(xorChars("")),
        deobfuscate(xorChars("")),
        deobfuscate(xorChars(""))
    };
    // Filled once in the static initializer, before any toString can index it.
    strings = stringData;
  }
}
