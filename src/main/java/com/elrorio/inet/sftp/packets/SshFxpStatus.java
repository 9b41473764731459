/*
 * Models the SFTP status reply, whose body is a uint32 request id followed by a uint32 status
 * code. readFrom parses both fields, and writeTo appends the code after the superclass header. It
 * implements no accept method, so it is not routed through PacketDispatcher like the request
 * packets; callers read the result through getCode.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus extends SftpPacket {

    public static final int TYPE = 101;
    /**
     * Protected so that subclasses can read it; it is never reassigned after construction.
     */
    protected final int code;

    /**
     * Used only by readFrom: chains to the public constructor, then sets the parsed id.
     */
    private SshFxpStatus(long id, int code) {
        this(code);
        setId(id);
    }

    public static SftpPacket readFrom(InputStream stream, String version) throws IOException {
        long id = SshUint32.readLongFrom(stream);
        // The id is read before the code because it comes first on the wire; the code is read into
        // a Java int.
        return new SshFxpStatus(id, SshUint32.readIntFrom(stream));
    }

    public SshFxpStatus(int code) {
        super(TYPE);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public void writeTo(OutputStream stream, String version) throws IOException {
        super.writeTo(stream, version);
        SshUint32.writeIntTo(code, stream);
    }

    @Override
    public String toString() {
        // Prints the code as a decimal int after the two labels; the request id is not included.
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[0]);
        buffer.append(labels[1]).append(code);
        return buffer.toString();
    }

    private static final String[] labels = { decodeXor(toXorChars("")), decodeXor(toXorChars("")) };

    // Single-character strings get an extra xor before the shared decoding step.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value xor key.
    private static String decodeXor(char[] chars) {
        // The key is chosen by i % 5; for example, index 6 uses 12 and index 4 uses the default
        // 42.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
