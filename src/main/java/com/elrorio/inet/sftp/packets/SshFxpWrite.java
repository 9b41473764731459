/*
 * Models the SFTP write request. The body holds a uint32 request id, a file handle as an SSH
 * string of raw bytes, a uint64 file offset, and the data block as another raw SSH string.
 * readFrom and writeTo handle these fields in that order. accept routes the packet to
 * PacketDispatcher.onSshFxpWrite, and toString shows the handle and offset but leaves out the
 * data.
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

public class SshFxpWrite extends SftpPacket implements Dispatchable {
    public static final int TYPE = 6;
    private final byte[] handle;
    private final long offset;
    /**
     * The handle and data arrays are stored by reference and returned as they are by the getters,
     * so a caller who changes them changes the packet.
     */
    private final byte[] data;

    public static SftpPacket readFrom(InputStream stream, String version) throws IOException {
        long id = SshUint32.readLongFrom(stream);
        // Arguments are evaluated left to right, which reads the handle, offset and data in wire
        // order; reordering them would misread the body. Unlike path strings, these fields are
        // read without the version string.
        SftpPacket packet = new SshFxpWrite(SshString.readValue(stream), SshUint64.readLongFrom(stream), SshString.readValue(stream));
        packet.setId(id);
        return packet;
    }

    /**
     * Only null arrays are rejected; the offset is taken as given, with no range check.
     */
    public SshFxpWrite(byte[] handle, long offset, byte[] data) {
        super(TYPE);
        Assert.notNull(handle);
        Assert.notNull(data);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream stream, String version) throws IOException {
        super.writeTo(stream, version);
        // The handle and data are written as raw byte strings, so the version string plays no part
        // in them; the offset goes out through SshUint64.
        SshString.writeValue(handle, stream);
        SshUint64.writeLongTo(offset, stream);
        SshString.writeValue(data, stream);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpWrite(this);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[2]);
        buffer.append(labels[0]);
        // Prints the handle bytes as signed decimals separated by spaces, so {0, -128} becomes 0
        // -128; the loop stops early if SftpFileAttributes.abortLoops is set.
        for (int i = 0; ; i++) {
            if (i < handle.length) {
                buffer.append(handle[i]);
                if (i < handle.length - 1)
                    buffer.append(' ');
            }
            else
                break;
            if (SftpFileAttributes.abortLoops)
                break;
        }
        buffer.append(labels[1]).append(offset);
        return buffer.toString();
    }

    private static final String[] labels = { decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")) };

    // Single-character strings get an extra xor before the shared decoding step.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value xor key.
    private static String decodeXor(char[] chars) {
        // The key is chosen by i % 5, so index 5 reuses 39 and index 8 uses 69.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
