package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SSH_FXP_NAME of SFTP version 4: each name is a filename and its attributes, without a long name.
 */
public class SshFxpName2 extends SshFxpName {

    /**
     * Reads a uint32 id and a uint32 count, then count pairs of filename and version 4 attributes.
     * A count of zero gives an empty list. Each name gets an empty long name because none is on
     * the wire.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        int count = SshUint32.readIntFrom(in);
        List names = new ArrayList();
        for (int i = 0; i < count; i++) {
            byte[] fileName = SshString.readValue(in);
            names.add(new SftpName(fileName, new byte[0], SftpFileAttributes2.readFrom(in, encoding)));
        }
        SftpPacket packet = new SshFxpName2(names);
        packet.setId(id);
        return packet;
    }

    public SshFxpName2(List names) {
        super(names);
    }

    /**
     * Writes the type byte, the id, the count, then each filename followed by its attributes, with
     * no long name. This mirrors the order readFrom expects.
     */
    public void writeTo(OutputStream out, String encoding) throws IOException {
        SshByte.writeIntTo(type, out);
        SshUint32.writeLongTo(id, out);
        SftpName[] names = getNames();
        SshUint32.writeIntTo(names.length, out);
        for (SftpName name : names) {
            SshString.writeValue(name.getFileName(), out);
            name.getAttrs().writeTo(out, encoding);
        }
    }
}
