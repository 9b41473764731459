package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//----- SshFxpData -----------------------------------------------------------------------------------------------------

/**
 * SshFxpData represents the SFTP SSH_FXP_DATA packet
 */
public class SshFxpData extends SftpPacket {

    /**
     * SFTP SSH_FXP_DATA type
     */
    public static final int TYPE = 103;

    /**
     * SFTP SSH_FXP_DATA data
     */
    private final byte[] data;

    private static final String label = decodeXor(toXorChars(""));

    /**
     * Attempt to read a SSH_FXP_DATA {@link SftpPacket} from the specified input stream.
     *
     * @param stream    pre-existing stream
     * @param charsetDe charset name
     * @return an SshFxpData representing this packet
     * @throws IOException on I/O error
     */
    public static SftpPacket readFrom(InputStream stream, String charsetDe) throws IOException {
        long id = SshUint32.readLongFrom(stream);
        return new SshFxpData(id, SshString.readValue(stream));
    }

    //----- constructor methods

    /**
     * Create an SshFxpData from the specified parameters.
     *
     * @param id   request id
     * @param data Data
     */
    private SshFxpData(long id, byte[] data) {
        this(data);
        setId(id);
    }

    /**
     * Creates an SFTP SSH_FXP_DATA packet
     *
     * @param data Data bytes
     */
    public SshFxpData(byte[] data) {
        this(data, 0, data.length);
    }

    public SshFxpData(byte[] data, int offset, int length) {
        super(TYPE);
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Writes this SFTP SSH_FXP_DATA packet to an OutputStream.
     *
     * @param stream pre-existing stream
     * @throws IOException on I/O error
     */
    @Override
    public void writeTo(OutputStream stream, String charsetCoder) throws IOException {
        super.writeTo(stream, charsetCoder);
        SshString.writeValue(data, stream);
    }

    /**
     * @return <code>String</code> representation of an <code>SshFxpData</code>
     */
    @Override
    public String toString() {
        return label;
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 20);
        }
        return chars;
    }

    private static String decodeXor(char[] input) {
        int index = -1;
        int length = input.length;
        char[] chars = input;

        while (length > ++index) {
            chars[index] = (char) (chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 20
                    : 70) : 101) : 40) : 81));
        }
        return new String(chars).intern();
    }
}
