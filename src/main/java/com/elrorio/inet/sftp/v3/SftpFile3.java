package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.SftpFile2;

/**
 * A remote file of an SFTP version 3 session.
 */
public class SftpFile3 extends SftpFile2 {

    public SftpFile3(String path, SftpClient3 client) {
        super(path, client);
    }

    public SftpFile3(SftpFile3 parent, String path, SftpClient3 client) {
        super(parent, path, client);
    }

    /**
     * Protected: reached through SftpClient3.getFile(JFile, String, SftpFileAttributes), which
     * first checks that the parent is an SftpFile3.
     */
    protected SftpFile3(SftpFile3 parent, String path, SftpFileAttributes attr, SftpClient3 client) {
        super(parent, path, attr, client);
    }
}
