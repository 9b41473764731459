/*
 * Models the SFTP request for the next batch of entries from an open directory handle. readFrom
 * reads a uint32 id and the handle as raw SSH string bytes, with no encoding applied. writeTo
 * writes the handle after the base class's part. accept routes the packet to onSshFxpReaddir.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReaddir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 12;

    private static final String prefix = decodeXor(toXorChars(""));

    /**
     * Kept as the caller's own array; it is not copied.
     */
    private final byte[] handle;

    /**
     * Used by readFrom. It runs the public constructor's null check first, then sets the id.
     */
    private SshFxpReaddir(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    public SshFxpReaddir(byte[] handle) {
        super(TYPE);
        Assert.notNull(handle);

        this.handle = handle;
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The handle is read as bytes, not text, so the encoding argument is not used.
        return new SshFxpReaddir(id, SshString.readValue(in));
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshString.writeValue(handle, os);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Assert.notNull(packetDispatcher);
        return packetDispatcher.onSshFxpReaddir(this);
    }

    @Override
    public String toString() {
        return prefix + handle;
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
                    mask = 55;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 30;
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
