package com.elrorio.inet.sftp.fsecure;

import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * The client for servers that announce SFTP version 0 (early F-Secure servers) and otherwise speak the packets of
 * version 3.
 */
public class FsecureClient extends SftpClient3 {

    public static final int VERSION = 0;

    public FsecureClient(Connection connection, SftpConfiguration configuration) throws IOException {
        // The superclass gets version 0. Reader setup and protocol start both run here, so any
        // failure surfaces as an IOException from the constructor.
        super(VERSION, connection, configuration);
        setupReader();
        initProtocol();
    }
}
