/*
 * Models an SFTP lstat request that carries one path string. readFrom reads a uint32 request id
 * and then a path decoded with the given charset, builds the packet and sets its id on it. writeTo
 * writes the superclass part first and then the path encoded with the caller's charset. accept
 * passes the packet to the dispatcher's lstat handler, and the packet that handler returns is the
 * result.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SshFxpLstat represents the SFTP SSH_FXP_LSTAT packet
 */
public class SshFxpLstat extends SftpPacket implements Dispatchable {

    /**
     * SFTP SSH_FXP_LSTAT type
     */
    public static final int TYPE = 7;

    /**
     * Pathname to gather stats
     */
    private final String path;

    private static final String label = decodeXor(toXorChars(""));

    public static SftpPacket readFrom(InputStream stream, String charsetCode) throws IOException {
        // The request id comes before the path in the stream, so it is read first; it is set after
        // construction because the public constructor takes only the path.
        long id = SshUint32.readLongFrom(stream);
        SftpPacket packet = new SshFxpLstat(SshString.readValue(stream, charsetCode));
        packet.setId(id);
        return packet;
    }

    public SshFxpLstat(String path) {
        super(TYPE);
        // A null path is rejected here, so getPath, writeTo and toString never see null.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream stream, String charsetCoder) throws IOException {
        super.writeTo(stream, charsetCoder);
        // The path is encoded with this charset, so readFrom must get the same charset for a round
        // trip to give back the same string.
        SshString.writeValue(path, charsetCoder, stream);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        // Double dispatch: the dispatcher picks its handler by this call rather than by checking
        // the packet's type.
        return dispatcher.onSshFxpLstat(this);
    }

    @Override
    public String toString() {
        return label + path;
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 19);
        }
        return chars;
    }

    private static String decodeXor(char[] input) {
        int index = -1;
        int length = input.length;
        char[] chars = input;

        while (length > ++index) {
            // Each char is XORed in place with a key chosen by its index modulo 5, so index 0 uses
            // 100, index 1 uses 56, and the keys repeat every five chars; the result is then
            // interned.
            chars[index] = (char) (chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 19
                    : 125) : 75) : 56) : 100));
        }
        return new String(chars).intern();
    }
}
