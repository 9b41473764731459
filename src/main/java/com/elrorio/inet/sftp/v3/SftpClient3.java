package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

/**
 * An SFTP version 3 client.
 */
public class SftpClient3 extends SftpClient2 {
    /**
     * SFTP version 3
     */
    public static final int VERSION = 3;

    public static int fileCount2;

    /**
     * Creates a new SFTP version 3 client from the specified <code>Connection</code>.
     *
     * @param  connection connection used to communicate with an SFTP server
     * @param  config     configurable option parameters
     *
     * @throws java.io.IOException if an I/O error occurs during protocol initialization
     */
    public SftpClient3(Connection connection, SftpConfiguration config) throws IOException {
        super(VERSION, connection, config);
        setupReader();
        initProtocol();
    }

    protected SftpClient3(int thisVersion, Connection connection, SftpConfiguration config) throws IOException {
        super(thisVersion, connection, config);
    }

    /**
     * Registers the packet types parseable by this SFTP client.
     */
    @Override
    protected void setupReader() {
        super.setupReader();
        registerPacket(101, SshFxpStatus2.class);
    }

    /**
     * Gets a generic <code>JFile</code> given a file path.
     *
     * @param  path the file path
     *
     * @return a file representation
     *
     * @throws java.lang.NullPointerException if <code>path</code> is null
     */
    @Override
    public JFile getFile(String path) {
        Assert.notNull(path);
        return new SftpFile3(path, this);
    }

    /**
     * Gets a generic <code>JFile</code> given a parent file and relative child path.
     *
     * @param  parent the parent file <code>JFile</code>
     * @param  path   the relative child path
     *
     * @return a file representation
     *
     * @throws java.lang.NullPointerException   if <code>parent</code> is null
     * @throws java.lang.NullPointerException   if <code>path</code> is null
     * @throws java.lang.IllegalArgumentException if <code>parent</code> is not an instance of <code>SftpFile3</code>.
     */
    @Override
    public JFile getFile(JFile parent, String path) {
        Assert.notNull(parent);
        Assert.notNull(path);
        Assert.isTrue(parent instanceof SftpFile3, errorMessages[0]);
        return new SftpFile3((SftpFile3) parent, path, this);
    }

    /**
     * Gets a generic <code>JFile</code> given a parent file, relative child path,
     * and <code>SftpFileAttributes</code>.
     *
     * @param  parent the parent file <code>JFile</code>
     * @param  path   the relative child path
     * @param  attr   attributes of the file
     *
     * @return a file representation
     *
     * @throws java.lang.NullPointerException if any parameter is null
     * @throws java.lang.IllegalArgumentException if <code>parent</code> is not an
     *            instance of <code>SftpFile3</code>.
     *
     * @see com.elrorio.inet.sftp.packets.SftpFileAttributes
     */
    @Override
    public JFile getFile(JFile parent, String path, SftpFileAttributes attr) {
        int fileCount3 = fileCount2;
        Assert.notNull(parent);
        Assert.notNull(path);
        Assert.isTrue(parent instanceof SftpFile3, errorMessages[0]);
        SftpFile3 answer = new SftpFile3((SftpFile3) parent, path, attr, this);
        if (AbstractEvent.flipped) {
            fileCount3++;
            fileCount2 = fileCount3;
        }
        return answer;
    }

    /**
     * Returns the target of a symbolic link.
     *
     * @param  path path of a symbolic link
     *
     * @return target path
     *
     * @throws com.elrorio.inet.sftp.SftpException if an SFTP error is returned
     */
    public String readLink(String path) throws SftpException {
        int fileCount5 = fileCount2;
        SshFxpReadlink reqPkt = new SshFxpReadlink(path);
        SftpPacket respPkt = sendRequest(reqPkt);
        assertNoError(reqPkt, respPkt);
        if (!(respPkt instanceof SshFxpName)) {
            throw new RequestException(errorMessages[1], reqPkt, respPkt);
        }
        SftpName[] names = ((SshFxpName) respPkt).getNames();
        if (names.length == 0) {
            throw new RequestException(errorMessages[2], reqPkt, respPkt);
        }
        String answer = names[0].getFileName(getCharset());
        if (fileCount5 != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return answer;
    }

    /**
     * Creates a symbolic link from a new path to an existing path.
     *
     * @param  oldPath existing path
     * @param  newPath new symbolic link path
     *
     * @throws com.elrorio.inet.sftp.SftpException if an SFTP error is returned
     */
    public void symlink(String oldPath, String newPath) throws SftpException {
        sendStatusRequest(new SshFxpSymlink(oldPath, newPath));
    }

    @Override
    protected void assertNoError(SftpPacket reqPkt, SftpPacket respPkt)
        throws RequestException {
        if (respPkt instanceof SshFxpStatus2) {
            SshFxpStatus2 respStat = (SshFxpStatus2) respPkt;
            throw new RequestException(respStat.getMessage(), reqPkt,
                    respPkt);
        }
    }

    @Override
    protected void assertStatusOK(SftpPacket reqPkt, SftpPacket respPkt)
        throws RequestException {
        if (!(respPkt instanceof SshFxpStatus2)) {
            throw new RequestException(errorMessages[1], reqPkt, respPkt);
        }
        SshFxpStatus2 respStat = (SshFxpStatus2) respPkt;
        if (respStat.getCode() != 0) {
            throw new RequestException(respStat.getMessage(), reqPkt, respPkt);
        }
    }

    private static char[] xorChars(String s) {
        char[] answer = s.toCharArray();
        if (answer.length == 1) {
            answer[0] ^= 5;
        }
        return answer;
    }

    private static String xorString(char[] s) {
        int length = s.length;
        char[] answer = s;
        for (int c = 0; length > c; c ++) {
            answer[c] ^= (c%5 == 0 ? 4 : c%5 == 1 ? 118 : c%5 == 2 ? 85 : c%5 == 3 ? 32 : 5);
        }
        return new String(answer).intern();
     }

    private static final String[] errorMessages = {xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))};
}
