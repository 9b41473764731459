/*
 * Models the SFTP request to read a byte range from an open handle. The body is a uint32 id, the
 * handle as an SSH string of raw bytes, a uint64 offset and a uint32 length. readFrom parses these
 * in that order. writeTo writes everything except the id after the base class's part, in the same
 * order. accept routes the packet to onSshFxpRead.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRead extends SftpPacket implements Dispatchable {

    public static final int TYPE = 5;

    private static final String[] strings = {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))};

    /**
     * Stored as the caller's own array, so changes the caller makes later show through getHandle,
     * writeTo and toString.
     */
    private final byte[] handle;
    private final long offset;
    /**
     * The requested byte count, written back with SshUint32.writeIntTo as the uint32 field.
     */
    private final int length;

    /**
     * Public, unlike the id constructors in sibling packets. readFrom uses it to set the id after
     * the null check.
     */
    public SshFxpRead(long id, byte[] handle, long offset, int length) {
        this(handle, offset, length);
        setId(id);
    }

    public SshFxpRead(byte[] handle, long offset, int length) {
        super(TYPE);
        Assert.notNull(handle);

        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Left-to-right argument evaluation keeps the handle, offset and length reads in order.
        // The handle is read as bytes, so no encoding is applied.
        return new SshFxpRead(id, SshString.readValue(in), SshUint64.readLongFrom(in), SshUint32.readIntFrom(in));
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getLen() {
        return length;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshString.writeValue(handle, os);
        SshUint64.writeLongTo(offset, os);
        SshUint32.writeIntTo(length, os);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Assert.notNull(packetDispatcher);

        return packetDispatcher.onSshFxpRead(this);
    }

    @Override
    public String toString() {
        boolean singlePass = SftpFileAttributes.singlePass;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[3]);
        sb.append(strings[2]);
        // Each byte is appended as a signed decimal, so 0xFE prints as -2. No space is added after
        // index handle.length - 1.
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1) {
                sb.append(' ');
            }
            if (singlePass) {
                break;
            }
        }
        sb.append(strings[1]).append(offset);
        sb.append(strings[0]).append(length);
        return sb.toString();
    }

    private static char[] toXorChars(String decrypted) {
        char[] result = decrypted.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 83);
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
                    mask = 5;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 72;
                    break;
                default:
                    mask = 83;
                    break;
            }
            encrypted[i] = (char) (encrypted[i] ^ mask);
        }
        return new String(encrypted).intern();
    }

}
