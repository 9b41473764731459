package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class represents an unknown message.
 *
 */
public class SshMsgUnknown
        extends Message
        implements TransportDispatchable {
    /**
     * The message data.
     */
    private final byte[] data;

    /** Decoded prefix used by {@link #toString()}. */
    private static final String label = xorDecode(toXorChars(""));

    /**
     * Creates a new {@link com.elrorio.inet.ssh.transport.messages.SshMsgUnknown} with the specified message type and
     * message data.
     *
     * @param type the message type.
     * @param data the message data.
     */
    public SshMsgUnknown(int type, byte[] data) {
        super(type);

        Assert.notNull(data);

        this.data = data;
    }

    /**
     * Returns the message data.
     *
     * @return The message data.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Writes this message to the provided {@link OutputStream}.
     *
     * @param outputStream to write to.
     * @throws IOException if an I/O error occurs.
     */
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);

        outputStream.write(data);
    }

    /**
     * Writes this message to the provided {@link com.elrorio.inet.ssh.SshWriter}.
     *
     * @param writer to write to.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public void writeTo(SshWriter writer)
            throws IOException {
        super.writeTo(writer);

        writer.write(data);
    }

    /**
     * Called by the transport layer to dispatch this message. The implementation of this method should call back to the
     * specified <code>dispatcher</code>,  thus allowing the dispatcher to do different processing based on the actual
     * message type.
     *
     * @param dispatcher the {@link TransportMessageDispatcher} to call back to.
     * @return <code>true</code> if the message is ready to be processed, or <code>false</code> if the message is not
     * ready to be processed: in other words, the current state does not allow processing the message.
     */
    public boolean accept(TransportMessageDispatcher dispatcher) {
        return dispatcher.onSshMsgUnknown(this);
    }

    /**
     * Returns a <code>String</code> representation of this message.
     *
     * @return a <code>String</code> representation of this message.
     */
    public String toString() {
        return label + type;
    }

    /** Converts the encoded string to characters, pre-masking a single-character input. */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 54;
        }

        return chars;
    }

    /** XORs each character with a key chosen by its position and returns the interned result. */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 49;
                    break;
                case 1:
                    xor = 83;
                    break;
                case 2:
                    xor = 36;
                    break;
                case 3:
                    xor = 41;
                    break;
                default:
                    xor = 54;
                    break;
            }

            chars[i] = (char) (chars[i] ^ xor);
        }

        return new String(chars).intern();
    }

}
