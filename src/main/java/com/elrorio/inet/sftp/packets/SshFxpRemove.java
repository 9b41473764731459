/*
 * Models the SFTP request to delete a file by name. readFrom reads a uint32 id and the file name
 * decoded with the given encoding. It passes both to a private constructor that runs the public
 * constructor's checks and then sets the id. writeTo writes the name after the base class's part,
 * and accept routes the packet to onSshFxpRemove.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemove extends SftpPacket implements Dispatchable {

    public static final int TYPE = 13;

    /**
     * Computed once when the class loads; toString puts it before the file name.
     */
    private static final String prefix = decodeXor(toXorChars(""));

    private final String fileName;

    /**
     * A null file name fails Assert. The id stays unset until setId is called.
     */
    public SshFxpRemove(String fileName) {
        super(TYPE);
        Assert.notNull(fileName);

        this.fileName = fileName;
    }

    /**
     * Chains to the public constructor so the null check runs before the id is set.
     */
    private SshFxpRemove(long id, String fileName) {
        this(fileName);
        setId(id);
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpRemove(id, SshString.readValue(in, encoding));
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);
        // Encodes the name with the same encoding readFrom uses to decode it; a mismatch between
        // the two sides would change the name.
        SshString.writeValue(fileName, encoding, os);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Assert.notNull(packetDispatcher);

        return packetDispatcher.onSshFxpRemove(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(prefix);
        sb.append(fileName);
        return sb.toString();
    }

    private static char[] toXorChars(String decrypted) {
        char[] result = decrypted.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 96);
        }
        return result;
    }

    /**
     * XORs each character in place with a mask chosen by position modulo 5, then interns the
     * result.
     */
    private static String decodeXor(char[] encrypted) {
        int length = encrypted.length;
        for (int i = 0; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 8;
                    break;
                default:
                    mask = 96;
                    break;
            }
            encrypted[i] = (char) (encrypted[i] ^ mask);
        }
        return new String(encrypted).intern();
    }

}
