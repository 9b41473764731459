package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//----- SshFxpClose --------------------------------------------------------------------------------

/**
 * SshFxpClose represents the SFTP SSH_FXP_CLOSE packet
 */
public class SshFxpClose extends SftpPacket implements Dispatchable {

    /**
     * SFTP SSH_FXP_CLOSE type
     */
    public static final int TYPE = 4;

    /**
     * Handle
     */
    private final byte[] handle;

    private static final String[] labels = {decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

    /**
     * Attempt to read a SSH_FXP_CLOSE {@link SftpPacket} from the specified input stream.
     *
     * @param stream      Pre-existing stream
     * @param charsetCode charset name
     * @return an SshFxpClose representing this packet
     * @throws IOException on I/O error
     */
    public static SftpPacket readFrom(InputStream stream, String charsetCode) throws IOException {
        long id = SshUint32.readLongFrom(stream);
        return new SshFxpClose(id, SshString.readValue(stream));
    }

    //----- constructor methods

    /**
     * Create an SshFxpClose from the specified parameters.
     *
     * @param id     request id
     * @param handle Handle
     */
    private SshFxpClose(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    /**
     * Creates an SFTP SSH_FXP_CLOSE packet
     *
     * @param handle Handle
     */
    public SshFxpClose(byte[] handle) {
        super(TYPE);
        Assert.notNull(handle);
        this.handle = handle;
    }

    /**
     * Retrieve the handle for this packet
     *
     * @return handle
     */
    public byte[] getHandle() {
        return handle;
    }

    /**
     * Writes this SFTP SSH_FXP_CLOSE packet to an OutputStream.
     *
     * @param stream      the stream to receive this SSH_FXP_CLOSE
     * @param charsetCode charset name
     * @throws IOException on I/O error
     */
    @Override
    public void writeTo(OutputStream stream, String charsetCode) throws IOException {
        super.writeTo(stream, charsetCode);
        SshString.writeValue(handle, stream);
    }

    /**
     * @return result of calling the <code>onSshFxpClose</code> method for this {@link SshFxpClose} request type
     * @throws IOException on I/O error
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpClose(this);
    }

    /**
     * @return <code>String</code> representation of an <code>SshFxpClose</code>
     */
    @Override
    public String toString() {
        boolean flag = SftpFileAttributes.isFlag;
        StringBuffer sb = new StringBuffer(labels[1]);
        sb.append(labels[0]);

        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1) {
                sb.append(' ');
            }
            if (flag) {
                break;
            }
        }
        return sb.toString();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 47);
        }
        return chars;
    }

    private static String decodeXor(char[] input) {
        int index = -1;
        int length = input.length;
        char[] chars = input;

        while (length > ++index) {
            chars[index] = (char) (chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 47
                    : 72) : 29) : 70) : 46));
        }
        return new String(chars).intern();
    }
}
