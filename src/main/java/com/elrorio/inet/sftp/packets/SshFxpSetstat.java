/*
 * Models the SFTP request that sets attributes on a path. The body holds a uint32 request id, the
 * path as a version-dependent SSH string, and an SftpFileAttributes block. readFrom reads these
 * fields, and writeTo writes them in the same order after the superclass header. accept routes the
 * packet to PacketDispatcher.onSshFxpSetstat, and toString joins fixed labels with the path and
 * the attributes' own string form.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat extends SftpPacket implements Dispatchable {
    public static final int TYPE = 9;
    private final String path;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream stream, String version) throws IOException {
        long id = SshUint32.readLongFrom(stream);
        // Java evaluates arguments left to right, so the path is read before the attributes,
        // exactly as they sit on the wire; swapping the two calls would misparse the body. The id
        // is set afterwards because the public constructor has no id parameter.
        SftpPacket packet = new SshFxpSetstat(SshString.readValue(stream, version), SftpFileAttributes.readFrom(stream, version));
        packet.setId(id);
        return packet;
    }

    /**
     * Both values must be non-null; attrs is stored by reference, not copied.
     */
    public SshFxpSetstat(String path, SftpFileAttributes attrs) {
        super(TYPE);
        Assert.notNull(path);
        Assert.notNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream stream, String version) throws IOException {
        super.writeTo(stream, version);
        SshString.writeValue(path, version, stream);
        // The same version string used for the path is handed on to the attribute block as well.
        attrs.writeTo(stream, version);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpSetstat(this);
    }

    @Override
    public String toString() {
        // The labels are appended in the order 1, 0, 2, not in their array order.
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[1]);
        buffer.append(labels[0]).append(path);
        buffer.append(labels[2]).append(attrs);
        return buffer.toString();
    }

    /**
     * Built once at class load time by the two helpers below.
     */
    private static final String[] labels = new String[] {decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

    // Single-character strings get an extra xor before the shared decoding step.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value xor key.
    private static String decodeXor(char[] chars) {
        // The key for index i is chosen by i % 5; for example, index 3 uses 111 and index 9 (9 % 5
        // = 4) falls to the default 7.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
