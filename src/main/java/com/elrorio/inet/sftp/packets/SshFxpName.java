/*
 * Carries a list of SftpName entries as a reply packet. readFrom reads a uint32 id and a uint32
 * count, then that many entries. writeTo writes the list size and then each entry, mirroring that
 * layout. The constructor copies the caller's list into the packet's own list, so later changes to
 * the caller's list do not reach the packet. getNames builds a new array on each call.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SshFxpName extends SftpPacket {

    public static final int TYPE = 104;

    private static final String[] strings = {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))};

    /**
     * A raw List that must hold only SftpName objects. getNames and writeTo cast its elements, so
     * any other type fails there with a ClassCastException.
     */
    private final List names = new ArrayList();

    /**
     * addAll copies the element references into this packet's list. An empty list gives a packet
     * whose written count is zero.
     */
    public SshFxpName(List names) {
        super(TYPE);
        Assert.notNull(names);
        this.names.addAll(names);
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        boolean singlePass = SftpFileAttributes.singlePass;
        long id = SshUint32.readLongFrom(in);
        List names = new ArrayList();
        // When the count is 0 the loop body never runs, and the packet has no entries.
        int count = SshUint32.readIntFrom(in);
        for (int i = 0; i < count; i++) {
            names.add(SftpName.readFrom(in, encoding));
            if (singlePass) {
                break;
            }
        }
        SftpPacket packet = new SshFxpName(names);
        packet.setId(id);
        return packet;
    }

    public SftpName[] getNames() {
        // Passing a zero-length typed array makes toArray allocate a new SftpName[] sized to the
        // list; for example, three entries give a new array of length 3.
        return (SftpName[]) this.names.toArray(new SftpName[0]);
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        boolean singlePass = SftpFileAttributes.singlePass;
        super.writeTo(os, encoding);
        new SshUint32(names.size()).writeTo(os);
        for (Object name : names) {
            ((SftpName) name).writeTo(os, encoding);
            if (singlePass) {
                break;
            }
        }
    }

    @Override
    public String toString() {
        boolean singlePass = SftpFileAttributes.singlePass;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]).append(strings[0]);
        // The separator from the strings table goes only between entries. It is skipped when i
        // equals size minus one.
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i));
            if (i < names.size() - 1) {
                sb.append(strings[2]);
            }
            if (singlePass) {
                break;
            }
        }
        return sb.toString();
    }

    private static char[] toXorChars(String decrypted) {
        char[] result = decrypted.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 79);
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
                    mask = 62;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 19;
                    break;
                default:
                    mask = 79;
                    break;
            }
            encrypted[i] = (char) (encrypted[i] ^ mask);
        }
        return new String(encrypted).intern();
    }

}
