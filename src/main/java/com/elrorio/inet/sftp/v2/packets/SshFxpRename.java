package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a version 2 request to rename a file or directory from an old name
 * to a new name.
 */
public class SshFxpRename extends SftpPacket implements Dispatchable {
    /**
     * SSH_FXP_RENAME packet type.
     */
    public static final int TYPE = 18;

    private final String oldPath;
    private final String newPath;

    public static boolean toggled;

    /**
     * Reads one <code>SshFxpRename</code> packet from the specified <code>InputStream</code>.
     *
     * @param  stream      the input stream
     * @param  charsetName when converting bytes to strings
     *
     * @throws java.io.IOException if an I/O error occurs
     */
    public static SftpPacket readFrom(InputStream stream, String charsetName) throws IOException {
        boolean toggledBackup = toggled;
        long id = SshUint32.readLongFrom(stream);
        SftpPacket answer = new SshFxpRename(SshString.readValue(stream, charsetName), SshString.readValue(stream, charsetName));
        answer.setId(id);
        if (AbstractEvent.flipped) {
            toggled = !toggledBackup;
        }
        return answer;
    }

    /**
     * Creates a new <code>SshFxpRename</code> packet given an old path and new path.
     *
     * @param  oldPath name of the file or directory to be renamed
     * @param  newPath new name of the file or directory
     *
     * @throws java.lang.NullPointerException if any argument is null
     */
    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);
        Assert.notNull(oldPath);
        Assert.notNull(newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    /**
     * Writes this <code>SshFxpRename</code> to the specified
     * <code>OutputStream</code>.
     *
     * @param  stream      output stream
     * @param  charsetName when converting strings to bytes
     *
     * @throws java.io.IOException if an I/O error occurs
     */
    @Override
    public void writeTo(OutputStream stream, String charsetName) throws IOException {
        super.writeTo(stream, charsetName);
        SshString.writeValue(oldPath, charsetName, stream);
        SshString.writeValue(newPath, charsetName, stream);
    }

    /**
     * Accepts a visitor.
     *
     * @param  dispatcher packet visitor
     *
     * @return response <code>SftpPacket</code>
     *
     * @throws java.io.IOException if an I/O error occurs
     *
     * @see com.elrorio.inet.sftp.packets.PacketDispatcher
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return ((PacketDispatcher2) dispatcher).onSshFxpRename(this);
    }

    /**
     * Returns this <code>SshFxpRename</code> as a string useful for debug purposes.
     */
    @Override
    public String toString() {
        boolean toggledHolder = toggled;
        StringBuffer answer = new StringBuffer();
        answer.append(labels[0]);
        answer.append(labels[2]).append(oldPath);
        answer.append(labels[1]).append(newPath);
        String toReturn = answer.toString();
        if (toggledHolder) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return toReturn;
    }

    private static final String[] labels = {decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

    private static char[] toXorChars(String s) {
        char[] answer = s.toCharArray();
        if (answer.length == 1) {
            answer[0] ^= 'N';
        }
        return answer;
    }

    private static String decodeXor(char[] s) {
        int length = s.length;
        char[] answer = s;
        for (int c = 0; length > c; c ++) {
            answer[c] ^= (c%5 == 0 ? 109 : c%5 == 1 ? 52 : c%5 == 2 ? 54 : c%5 == 3 ? 5 : 78);
        }
        return new String(answer).intern();
    }
}
