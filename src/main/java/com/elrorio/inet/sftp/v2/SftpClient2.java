package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.packets.SshFxpRename;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

/**
 * An SFTP version 2 client.
 */
public class SftpClient2 extends SftpClient {
    /**
     * SFTP version 2
     */
    public static final int VERSION = 2;

    public static int fileCount;
    private static final String errorMessage = xorString(xorChars(""));

    /**
     * Creates a new SFTP version 2 client from the specified <code>Connection</code>.
     *
     * @param connection  connection used to communicate with a SFTP server
     * @param config      configurable option parameters
     *
     * @throws java.io.IOException if an I/O error occurs during protocol initialization
     */
    public SftpClient2(Connection connection, SftpConfiguration config) throws IOException {
        super(2, connection, config);
        setupReader();
        initProtocol();
    }

    protected SftpClient2(int thisRevision, Connection connection, SftpConfiguration config) throws IOException {
        super(thisRevision, connection, config);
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
        return new SftpFile2(path, this);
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
     * @throws java.lang.IllegalArgumentException if <code>parent</code> is not an instance of <code>SftpFile2</code>.
     */
    @Override
    public JFile getFile(JFile parent, String path) {
        Assert.notNull(parent);
        Assert.notNull(path);
        Assert.isTrue(parent instanceof SftpFile2, errorMessage);
        return new SftpFile2((SftpFile2) parent, path, this);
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
     * @throws java.lang.NullPointerException   if any parameter is null
     * @throws java.lang.IllegalArgumentException if <code>parent</code> is not an instance of <code>SftpFile2</code>.
     *
     * @see com.elrorio.inet.sftp.packets.SftpFileAttributes
     */
    @Override
    public JFile getFile(JFile parent, String path, SftpFileAttributes attr) {
        int fileCountCopy = fileCount;
        Assert.notNull(parent);
        Assert.notNull(path);
        Assert.isTrue(parent instanceof SftpFile2, errorMessage);
        SftpFile2 answer = new SftpFile2((SftpFile2) parent, path, attr, this);
        if (AbstractEvent.flipped) {
            fileCountCopy++;
            fileCount = fileCountCopy;
        }
        return answer;
    }

    /**
     * Renames an existing file or directory from <code>oldPath</code> to <code>newPath</code>.
     *
     * @param  oldPath name of the file or directory to be renamed
     * @param  newPath new name of the file or directory
     *
     * @throws com.elrorio.inet.sftp.SftpException if an SFTP error is returned
     */
    public void rename(String oldPath, String newPath) throws SftpException {
        sendStatusRequest(new SshFxpRename(oldPath, newPath));
    }

    private static char[] xorChars(String s) {
        char[] answer = s.toCharArray();
        if (answer.length == 1) {
            answer[0] ^= '\n';
        }
        return answer;
    }

    private static String xorString(char[] s) {
        int length = s.length;
        char[] answer = s;
        for (int c = 0; length > c; c ++) {
            answer[c] ^= (c%5 == 0 ? 114 : c%5 == 1 ? 46 : c%5 == 2 ? 124 : c%5 == 3 ? 101 : 10);
        }
        return new String(answer).intern();
     }
}
