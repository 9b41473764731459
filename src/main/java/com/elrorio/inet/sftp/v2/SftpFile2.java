package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

/**
 * A generic SFTP remote file.
 */
public class SftpFile2 extends SftpFile {
    private static final String errorMessage = decodeXor(toXorChars(""));

    /**
     * Creates a new <code>SftpFile2</code> given a file path and <code>SftpClient2</code>.
     *
     * @param  path   file path
     * @param  client SFTP client
     */
    public SftpFile2(String path, SftpClient2 client) {
        super(path, client);
    }

    /**
     * Creates a new <code>SftpFile2</code> given a parent file, relative child
     * path, and <code>SftpClient2</code>.
     *
     * @param  parent the parent file
     * @param  path   the relative child path
     * @param  client SFTP client
     */
    public SftpFile2(SftpFile2 parent, String path, SftpClient2 client) {
        super(parent, path, client);
    }

    /**
     * Creates a new <code>SftpFile2</code> given a parent file, relative child path,
     * <code>SftpFileAttributes</code> and <code>SftpClient2</code>.
     *
     * @param  parent the parent file
     * @param  path   the relative child path
     * @param  attr   file attributes
     * @param  client SFTP client
     */
    protected SftpFile2(SftpFile2 parent, String path, SftpFileAttributes attr, SftpClient2 client) {
        super(parent, path, attr, client);
    }

    /**
     * Renames this file to the given destination file.
     *
     * @param  file new file path
     *
     * @throws com.elrorio.inet.sftp.SftpException    if an SFTP error is encountered
     * @throws java.lang.NullPointerException        if any argument is null
     * @throws java.lang.IllegalArgumentException    if <code>file</code> is not an instance of <code>SftpFile</code>.
     */
    @Override
    public void renameTo(JFile file) throws SftpException {
        int fileCountCopy = SftpClient2.fileCount;
        Assert.notNull(file);
        Assert.isTrue(file instanceof SftpFile, errorMessage);
        String newPath = file.getPath();
        ((SftpClient2) client).rename(path, newPath);
        path = newPath;
        if (fileCountCopy != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    private static char[] toXorChars(String s) {
        char[] answer = s.toCharArray();
        if (answer.length == 1) {
            answer[0] ^= '-';
        }
        return answer;
    }

    private static String decodeXor(char[] s) {
        int length = s.length;
        char[] answer = s;
        for (int c = 0; length > c; c ++) {
            answer[c] ^= (c%5 == 0 ? 37 : c%5 == 1 ? 92 : c%5 == 2 ? 21 : c%5 == 3 ? 90 : 45);
        }
        return new String(answer).intern();
    }
}
