package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents the SSH_MSG_UNIMPLEMENTED message.
 */
public class SshMsgUnimplemented
        extends Message {
    /**
     * The message type.
     */
    public static final int TYPE = 3;

    /**
     * The message number.
     */
    private final long messageNo;

    /** Decoded prefix used by {@link #toString()}. */
    private static final String label = xorDecode(toXorChars(""));

    /**
     * Reads an SSH_MSG_UNIMPLEMENTED message from the specified input stream and instantiates and returns a new
     * {@link com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented} object based on that message.
     *
     * @param inputStream we read from.
     * @return A {@link com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented} object.
     * @throws java.io.IOException if an IO error occurs.
     */
    public static SshMsgUnimplemented readFrom(InputStream inputStream)
            throws IOException {
        Assert.notNull(inputStream);

        long messageNo = SshUint32.readLongFrom(inputStream);

        return new SshMsgUnimplemented(messageNo);
    }

    /**
     * Reads an SSH_MSG_UNIMPLEMENTED message from the specified reader and instantiates and returns a new
     * {@link SshMsgUnimplemented} object based on that message.
     *
     * @param reader we read from.
     * @return A {@link SshMsgUnimplemented} object.
     * @throws java.io.IOException if an IO error occurs.
     */
    public static Message readFrom(SshReader reader)
            throws IOException {
        Assert.notNull(reader);

        long messageNo = reader.readUint32();

        return new SshMsgUnimplemented(messageNo);
    }

    /**
     * Creates a new {@link com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented} object with the specified
     * message number.
     *
     * @param messageNo the message number.
     */
    public SshMsgUnimplemented(long messageNo) {
        super(TYPE);

        this.messageNo = messageNo;
    }

    /**
     * Returns the message number.
     *
     * @return The message number.
     */
    public long getMessageNo() {
        return messageNo;
    }

    /**
     * Writes this message to the provided {@link OutputStream}.
     *
     * @param outputStream to write to.
     * @throws IOException if an I/O error occurs.
     */
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);

        SshUint32.writeLongTo(messageNo, outputStream);
    }

    /**
     * Writes this message to the provided {@link com.elrorio.inet.ssh.SshWriter}.
     *
     * @param writer to write to.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);

        writer.writeUint32(messageNo);
    }

    /**
     * Returns a <code>String</code> representation of this message.
     *
     * @return a <code>String</code> representation of this message.
     */
    public String toString() {
        return label + messageNo;
    }

    /** Converts the encoded string to characters, pre-masking a single-character input. */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 27;
        }

        return chars;
    }

    /** XORs each character with a key chosen by its position and returns the interned result. */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 79;
                    break;
                case 1:
                    xor = 10;
                    break;
                case 2:
                    xor = 3;
                    break;
                case 3:
                    xor = 110;
                    break;
                default:
                    xor = 27;
                    break;
            }

            chars[i] = (char) (chars[i] ^ xor);
        }

        return new String(chars).intern();
    }

}
