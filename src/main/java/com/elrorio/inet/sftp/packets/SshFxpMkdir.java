/*
 * Models the SFTP request that creates a directory at a path with a given attribute block.
 * readFrom reads a uint32 request id, then the path string decoded with the caller's encoding,
 * then the attributes; it builds the packet and sets the id on it. writeTo lets the base class
 * write its part and then appends the path and attributes in that same order, so the two methods
 * must change together. accept hands the packet to the dispatcher's onSshFxpMkdir handler and
 * returns the reply that handler builds.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpMkdir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 14;

    private static final String[] strings = {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))};

    private final String path;
    private final SftpFileAttributes attrs;

    /**
     * Both arguments are required: Assert rejects null before either field is set. The id is not
     * set here; callers assign it with setId, as readFrom does.
     */
    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);
        Assert.notNull(path);
        Assert.notNull(attrs);

        this.path = path;
        this.attrs = attrs;
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);

        // The path must be read before the attributes. Java evaluates constructor arguments left
        // to right, so the two reads consume the shared stream in wire order.
        SftpPacket packet = new SshFxpMkdir(SshString.readValue(in, encoding), SftpFileAttributes.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshString.writeValue(path, encoding, os);
        attrs.writeTo(os, encoding);
    }

    /**
     * The packet chooses its own handler, so the dispatcher needs no type checks to route it.
     */
    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Assert.notNull(packetDispatcher);

        return packetDispatcher.onSshFxpMkdir(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(strings[2]).append(path);
        sb.append(strings[0]).append(attrs);
        return sb.toString();
    }

    /**
     * Changes a character only when the input is exactly one character long; longer and empty
     * inputs pass through unchanged.
     */
    private static char[] toXorChars(String decrypted) {
        char[] result = decrypted.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 59);
        }
        return result;
    }

    /**
     * XORs each character in place with one of five masks chosen by its position modulo 5, so
     * index 5 reuses the index 0 mask. The result is interned.
     */
    private static String decodeXor(char[] encrypted) {
        int length = encrypted.length;
        for (int i = 0; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 18;
                    break;
                default:
                    mask = 59;
                    break;
            }
            encrypted[i] = (char) (encrypted[i] ^ mask);
        }
        return new String(encrypted).intern();
    }

}
