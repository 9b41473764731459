/*
 * Models the SFTP request asking the server to resolve a path to its canonical form. readFrom
 * reads a uint32 id and the path decoded with the given encoding. It then builds the packet
 * through a private constructor that sets the id. writeTo writes the path after the base class's
 * part, and accept routes the packet to onSshFxpRealpath.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRealpath extends SftpPacket implements Dispatchable {

    public static final int TYPE = 16;

    /**
     * Computed once when the class loads and placed before the path by toString.
     */
    private static final String prefix = decodeXor(toXorChars(""));

    private final String path;

    /**
     * Used by readFrom. It chains to the public constructor so a null path is still rejected, then
     * sets the id.
     */
    private SshFxpRealpath(long id, String path) {
        this(path);
        setId(id);
    }

    /**
     * A null path fails Assert. Callers that need an id must call setId themselves.
     */
    public SshFxpRealpath(String path) {
        super(TYPE);
        Assert.notNull(path);

        this.path = path;
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpRealpath(id, SshString.readValue(in, encoding));
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshString.writeValue(path, encoding, os);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Assert.notNull(packetDispatcher);

        return packetDispatcher.onSshFxpRealpath(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(prefix);
        sb.append(path);
        return sb.toString();
    }

    private static char[] toXorChars(String decrypted) {
        char[] result = decrypted.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 74);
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
                    mask = 44;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 9;
                    break;
                default:
                    mask = 74;
                    break;
            }
            encrypted[i] = (char) (encrypted[i] ^ mask);
        }
        return new String(encrypted).intern();
    }

}
