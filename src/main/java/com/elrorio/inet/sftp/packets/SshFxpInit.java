package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//----- SshFxpInit -----------------------------------------------------------------------------------------------------

/**
 * SshFxpInit represents the SFTP SSH_FXP_INIT packet
 */
public class SshFxpInit extends SftpPacket implements Dispatchable {


    /**
     * SFTP SSH_FXP_INIT type
     */
    public static final int TYPE = 1;

    /**
     * SFTP SSH_FXP_INIT version number
     */
    private final int version;

    private static final String label = decodeXor(toXorChars(""));

    /**
     * Attempt to read a SSH_FXP_INIT {@link SftpPacket} from the specified input stream.
     *
     * @param stream      pre-existing stream
     * @param charsetCode charset name
     * @return an SshFxpInit representing this packet
     * @throws IOException on I/O error
     */
    public static SftpPacket readFrom(InputStream stream, String charsetCode) throws IOException {
        return new SshFxpInit(SshUint32.readIntFrom(stream));
    }

    //----- constructor methods

    /**
     * Creates an SFTP SSH_FXP_INIT packet
     *
     * @param version Version number
     */
    public SshFxpInit(int version) {
        super(TYPE);
        this.version = version;
    }

    /**
     * Retrieves the SFTP protocol version of this <code>SshFxpInit</code> packet
     *
     * @return protocol version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Writes this SFTP SSH_FXP_INIT packet to an OutputStream
     *
     * @param stream pre-existing stream
     * @throws IOException on I/O error.  If an I/O error occurs, then the stream is <em>not</em> closed
     */
    @Override
    public void writeTo(OutputStream stream, String charsetCoder) throws IOException {
        Assert.notNull(stream);
        SshByte.writeIntTo(type, stream);
        SshUint32.writeIntTo(version, stream);
    }

    /**
     * Calls the <code>onSshFxpInit</code> method for this {@link SshFxpInit} request type
     *
     * @return the dispatcher's response packet
     * @throws IOException on I/O error
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpInit(this);
    }

    /**
     * @return <code>String</code> representation of an <code>SshFxpInit</code>
     */
    @Override
    public String toString() {
        return label + version;
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 111);
        }
        return chars;
    }

    private static String decodeXor(char[] input) {
        int index = -1;
        int length = input.length;
        char[] chars = input;

        while (length > ++index) {
            chars[index] = (char) (chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 111
                    : 25) : 5) : 104) : 112));
        }
        return new String(chars).intern();
    }
}
