/*
 * Models the SFTP open-file request. readFrom reads the id, the file name and one
 * SftpFileOpenFlags block, then the attributes. It splits the flags block into two fields: the
 * JFileOpenFlags from asOpenFlags and the JAcl.Mask from asAccessType. writeTo joins those two
 * fields back into one block with SftpFileOpenFlags.writeFlagsTo, so the written layout matches
 * what readFrom consumes. accept forwards the packet to onSshFxpOpen. The fields are protected, so
 * subclasses can read them directly.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpen extends SftpPacket implements Dispatchable {

    public static final int TYPE = 3;

    private static final String[] strings = {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))};

    protected final String fileName;
    protected final JFileOpenFlags flags;
    protected final JAcl.Mask accessType;
    protected final SftpFileAttributes attrs;

    /**
     * All four arguments must be non-null. Assert checks them in order before any field is
     * assigned.
     */
    public SshFxpOpen(String fileName, JFileOpenFlags flags, JAcl.Mask accessType, SftpFileAttributes attrs) {
        super(TYPE);
        Assert.notNull(fileName);
        Assert.notNull(flags);
        Assert.notNull(accessType);
        Assert.notNull(attrs);

        this.fileName = fileName;
        this.flags = flags;
        this.accessType = accessType;
        this.attrs = attrs;
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String fileName = SshString.readValue(in, encoding);
        // A single flags block supplies both the open flags and the access mask that the
        // constructor takes as separate arguments.
        SftpFileOpenFlags flags = SftpFileOpenFlags.readFrom(in, encoding);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);
        // The id is applied after construction because the public constructor has no id parameter.
        SftpPacket packet = new SshFxpOpen(fileName, flags.asOpenFlags(), flags.asAccessType(), attrs);
        packet.setId(id);
        return packet;
    }

    public String getFileName() {
        return fileName;
    }

    public JFileOpenFlags getFlags() {
        return flags;
    }

    public JAcl.Mask getAccessType() {
        return accessType;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshString.writeValue(fileName, encoding, os);
        // The flags and the access mask are written together as one block, matching the single
        // SftpFileOpenFlags.readFrom call in readFrom.
        SftpFileOpenFlags.writeFlagsTo(flags, accessType, os);
        attrs.writeTo(os, encoding);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Assert.notNull(packetDispatcher);

        return packetDispatcher.onSshFxpOpen(this);
    }

    @Override
    public String toString() {
        // The strings table is indexed out of field order here, so the table order and these
        // indexes must be kept in step when either changes.
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(strings[3]).append(fileName);
        sb.append(strings[4]).append(flags);
        sb.append(strings[2]).append(accessType);
        sb.append(strings[0]).append(attrs);
        return sb.toString();
    }

    private static char[] toXorChars(String decrypted) {
        char[] result = decrypted.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 67);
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
                    mask = 113;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 67;
                    break;
            }
            encrypted[i] = (char) (encrypted[i] ^ mask);
        }
        return new String(encrypted).intern();
    }

}
