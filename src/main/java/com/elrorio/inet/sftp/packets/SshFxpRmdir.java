/*
 * Models the SFTP request that asks the server to remove a directory. readFrom parses the body
 * that follows the type byte: a uint32 request id, then the path as an SSH string decoded
 * according to the protocol version string. writeTo emits the superclass header first and then the
 * path, in the same order. accept hands the packet to the matching PacketDispatcher callback and
 * returns whatever reply packet that callback builds.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRmdir extends SftpPacket implements Dispatchable {
    public static final int TYPE = 15;
    private final String path;

    /**
     * The id must be read before the path because it comes first on the wire; the private
     * constructor then attaches it to the packet.
     */
    public static SftpPacket readFrom(InputStream stream, String version) throws IOException {
        long id = SshUint32.readLongFrom(stream);
        return new SshFxpRmdir(id, SshString.readValue(stream, version));
    }

    /**
     * Chains to the public constructor so that a parsed path gets the same null check as one built
     * locally, then sets the parsed id afterwards.
     */
    private SshFxpRmdir(long id, String path) {
        this(path);
        setId(id);
    }

    public SshFxpRmdir(String path) {
        super(TYPE);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream stream, String version) throws IOException {
        super.writeTo(stream, version);
        SshString.writeValue(path, version, stream);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpRmdir(this);
    }

    @Override
    public String toString() {
        return prefix + path;
    }

    /**
     * Computed once when the class loads; toString places it directly before the path.
     */
    private static final String prefix = decodeXor(toXorChars(""));

    // Single-character strings get an extra xor before the shared decoding step.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value xor key.
    private static String decodeXor(char[] chars) {
        // The key for each char is picked by its index modulo 5, so index 7 uses 66 and index 9
        // uses 79; the resulting string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
