/*
 * Models the SFTP version packet: a protocol version number followed by any number of extension
 * name/data pairs, held in a HashMap from String name to raw byte array. readFrom consumes pairs
 * until the stream reports no available bytes. writeTo writes its own type byte and the version,
 * with no request id, before the pairs. The loops in readFrom, writeTo and toString all stop early
 * when SftpFileAttributes.abortLoops is set, so a parse can return only part of the extension
 * list.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SshFxpVersion extends SftpPacket {
    public static final int TYPE = 2;
    private final int version;
    /**
     * Keys are names and values are byte arrays, as the casts in writeTo and toString require.
     */
    private final Map extensions = new HashMap();

    public static SftpPacket readFrom(InputStream stream, String version) throws IOException {
        // This packet has no request id, so the first field is the protocol version.
        int protocolVersion = SshUint32.readIntFrom(stream);
        Map extensions = new HashMap();
        // The loop ends only when available() reports zero, so the stream handed in must end where
        // the packet does; a repeated name overwrites the earlier value in the map.
        while (stream.available() > 0) {
            // The name is decoded with the version string, while the data is kept as raw bytes.
            extensions.put(SshString.readValue(stream, version), SshString.readValue(stream));
            if (SftpFileAttributes.abortLoops) {
                break;
            }
        }
        return new SshFxpVersion(protocolVersion, extensions);
    }

    public SshFxpVersion(int version, Map extensions) {
        super(TYPE);
        Assert.notNull(extensions);
        this.version = version;
        // Copies the entries so that later changes to the caller's map do not alter this packet;
        // the byte arrays themselves are shared, not copied.
        this.extensions.putAll(extensions);
    }

    public int getVersion() {
        return version;
    }

    public Map getExtensions() {
        // Writes through the returned view throw UnsupportedOperationException, but the byte
        // arrays it hands out are the packet's own.
        return Collections.unmodifiableMap(extensions);
    }

    @Override
    public void writeTo(OutputStream stream, String version) throws IOException {
        Assert.notNull(stream);
        // The type goes out as a single byte, and no id field follows, matching what readFrom
        // expects.
        SshByte.writeIntTo(type, stream);
        SshUint32.writeIntTo(this.version, stream);
        // Entries are written in HashMap iteration order, which need not match the order in which
        // they were read.
        for (Map.Entry entry : (Set<Map.Entry>) extensions.entrySet()) {
            SshString.writeValue((String) entry.getKey(), version, stream);
            SshString.writeValue((byte[]) entry.getValue(), stream);
            if (SftpFileAttributes.abortLoops) {
                break;
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[2]);
        buffer.append(labels[0]).append(version);
        for (Map.Entry entry : (Set<Map.Entry>) extensions.entrySet()) {
            buffer.append(labels[1]).append(entry.getKey());
            buffer.append(labels[3]);
            byte[] bytes = (byte[]) entry.getValue();
            // Bytes print as signed decimals separated by single spaces, with none after the last
            // one; for example, {1, -1} prints as 1 -1.
            for (int i = 0; ; i++) {
                if (i < bytes.length) {
                    buffer.append(bytes[i]);
                    if (i < bytes.length - 1) {
                        buffer.append(' ');
                    }
                }
                else
                    break;
                if (SftpFileAttributes.abortLoops)
                    break;
            }
            if (SftpFileAttributes.abortLoops)
                break;
        }
        return buffer.toString();
    }

    private static final String[] labels = { decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")) };

    // Single-character strings get an extra xor before the shared decoding step.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value xor key.
    private static String decodeXor(char[] chars) {
        // The key is chosen by i % 5, so index 2 and index 7 both use 2.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
