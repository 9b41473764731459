/*
 * Carries extended channel data: a 32-bit recipient channel id, a 32-bit data type code and a
 * length-prefixed payload. readFrom reads those three fields in order, and writeTo writes them in
 * the same order after the Message header. SSH_EXTENDED_DATA_STDERR names code 1, the only code
 * defined here; the constructor accepts any other code unchanged. The accept overloads route by
 * recipient id at connection level and deliver the message as extended data at channel level.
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
 * <code>SshMsgChannelExtendedData</code>
 * 
 * SSH_MSG_CHANNEL_EXTENDED_DATA message carrying data of a given data
 * type code for the recipient channel. Code 1 denotes stderr.
 */

public class SshMsgChannelExtendedData extends Message implements ConnectionDispatchable, ChannelDispatchable {
    public static final int TYPE = 95;
    public static final int SSH_EXTENDED_DATA_STDERR = 1;
    private final long recipientChannel;
    /**
     * An unsigned 32-bit code held as a long; compare it against SSH_EXTENDED_DATA_STDERR to
     * detect stderr output.
     */
    private final long dataTypeCode;
    private final byte[] data;

    public static SshMsgChannelExtendedData readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long recip = SshUint32.readLongFrom(in);
        // The type code sits between the id and the payload, so reading these out of order would
        // misparse the payload.
        long dtc = SshUint32.readLongFrom(in);
        byte[] data = SshString.readValue(in);
        return new SshMsgChannelExtendedData(recip, dtc, data);
    }

    public SshMsgChannelExtendedData(long recip, long dtc, byte[] data) {
        super(TYPE);
        this.recipientChannel = recip;
        this.dataTypeCode = dtc;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(dataTypeCode, out);
        SshString.writeValue(data, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getDataTypeCode() {
        return dataTypeCode;
    }

    public byte[] getData() {
        return data;
    }

    public void accept(ConnectionMessageDispatcher adapter) {
        Assert.notNull(adapter);
        adapter.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher messageDispatcher) {
        Assert.notNull(messageDispatcher);
        messageDispatcher.onSshMsgChannelExtendedData(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Entry 2 leads, then entry 0 with the channel id and entry 1 with the type code; the
        // payload bytes are left out.
        sb.append(strings[2]);
        sb.append(strings[0] + recipientChannel);
        sb.append(strings[1] + dataTypeCode);
        return (sb.toString());
    }

    private static String deobfuscate(char src[]) {
        // XORs each char in place by index mod 5, e.g. index 1 with 76 and index 4 with the
        // default 88, then interns the string.
        for (int i = 0, loops = src.length; i < loops; i++) {
            char c = src[i];
            char c1;
            switch (i % 5) {
            default:
                c1 = (char) (c ^ 88);
                break;

            case 0:
                c1 = (char) (c ^ 105);
                break;

            case 1:
                c1 = (char) (c ^ 76);
                break;

            case 2:
                c1 = (char) (c ^ 15);
                break;

            case 3:
                c1 = (char) (c ^ 38);
                break;
            }
            src[i] = c1;
        }

        return (new String(src).intern());
    }

    private static char[] xorChars(String string) {
        // One-char inputs are XORed with 0x58 first, and longer ones go on unchanged.
        char[] result = string.toCharArray();

        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x58);
        }

        return (result);
    }

    private static final String[] strings;

    static {
        // initialize the string table
        String[] values = new String[]{
            deobfuscate(xorChars("")),
            deobfuscate(xorChars("")),
            deobfuscate(xorChars("")),
        };

        strings = values;
    }
}
