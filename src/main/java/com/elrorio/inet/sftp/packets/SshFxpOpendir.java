/*
 * Models the SFTP request to open a directory for listing. readFrom reads a uint32 id and a path
 * string decoded with the given encoding. It builds the packet through a private constructor that
 * also sets the id. writeTo writes the path after the base class's part, and accept routes the
 * packet to onSshFxpOpendir.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpendir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 11;

    /**
     * Computed once when the class loads; toString puts it before the path.
     */
    private static final String prefix = decodeXor(toXorChars(""));

    private final String path;

    /**
     * Used by readFrom. It chains to the public constructor so the null check still runs, then
     * sets the id.
     */
    private SshFxpOpendir(long id, String path) {
        this(path);
        setId(id);
    }

    /**
     * A null path fails the Assert check, and the id stays unset.
     */
    public SshFxpOpendir(String path) {
        super(TYPE);
        Assert.notNull(path);
        this.path = path;
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpOpendir(id, SshString.readValue(in, encoding));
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
        return packetDispatcher.onSshFxpOpendir(this);
    }

    @Override
    public String toString() {
        // The buffer starts with the prefix, so the path is appended directly after it.
        StringBuffer sb = new StringBuffer(prefix);
        sb.append(path);
        return sb.toString();
    }

    private static char[] toXorChars(String decrypted) {
        char[] result = decrypted.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 42);
        }
        return result;
    }

    /**
     * XORs each character in place with a mask chosen by position modulo 5; index 5 wraps back to
     * the first mask. The result is interned.
     */
    private static String decodeXor(char[] encrypted) {
        int length = encrypted.length;
        for (int i = 0; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 73;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 61;
                    break;
                default:
                    mask = 42;
                    break;
            }
            encrypted[i] = (char) (encrypted[i] ^ mask);
        }
        return new String(encrypted).intern();
    }

}
