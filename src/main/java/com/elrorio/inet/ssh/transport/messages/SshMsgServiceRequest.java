package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides a representation of the SSH_MSG_SERVICE_REQUEST message.
 */
public class SshMsgServiceRequest
        extends Message {
    /**
     * The type of this message.
     */
    public static final int TYPE = 5;

    /**
     * The name of the service being requested.
     */
    private final String serviceName;

    /** Decoded string constants. */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * Reads an SSH_MSG_SERVICE_REQUEST message from the specified input stream and instantiates and returns a new
     * {@link SshMsgServiceRequest} object based on that message.
     *
     * @param inputStream we read from.
     * @return A {@link SshMsgServiceRequest} object.
     * @throws IOException if an I/O error occurs.
     */
    public static SshMsgServiceRequest readFrom(InputStream inputStream)
            throws IOException {
        Assert.notNull(inputStream);

        String serviceName = new String(SshString.readValue(inputStream), strings[1]);

        return new SshMsgServiceRequest(serviceName);
    }

    /**
     * Reads an SSH_MSG_SERVICE_REQUEST message from the specified reader and instantiates and returns a new
     * {@link SshMsgServiceRequest} object based on that message.
     *
     * @param reader we read from.
     * @return A {@link SshMsgServiceRequest} object.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static Message readFrom(SshReader reader)
            throws IOException {
        Assert.notNull(reader);

        String serviceName = reader.readString();

        return new SshMsgServiceRequest(serviceName);
    }

    /**
     * Creates a new {@link SshMsgServiceRequest} object with the specified service name.
     *
     * @param serviceName the name of the service being requested.
     */
    public SshMsgServiceRequest(String serviceName) {
        super(TYPE);

        Assert.notNull(serviceName);

        this.serviceName = serviceName;
    }

    /**
     * Returns the name of the service being requested.
     *
     * @return The name of the service being requested.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Writes this message to the provided {@link OutputStream}.
     *
     * @param outputStream to write to.
     * @throws IOException if an I/O error occurs.
     */
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);

        SshString.writeValue(serviceName.getBytes(strings[1]), outputStream);
    }

    /**
     * Writes this message to the provided {@link com.elrorio.inet.ssh.SshWriter}.
     *
     * @param writer to write to.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);

        writer.writeString(serviceName);
    }

    /**
     * Returns a <code>String</code> representation of this message.
     *
     * @return a <code>String</code> representation of this message.
     */
    public String toString() {
        return strings[0] + serviceName;
    }

    /** Converts the encoded string to characters, pre-masking a single-character input. */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 53;
        }

        return chars;
    }

    /** XORs each character with a key chosen by its position and returns the interned result. */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 116;
                    break;
                case 1:
                    xor = 64;
                    break;
                case 2:
                    xor = 55;
                    break;
                case 3:
                    xor = 48;
                    break;
                default:
                    xor = 53;
                    break;
            }

            chars[i] = (char) (chars[i] ^ xor);
        }

        return new String(chars).intern();
    }

}
