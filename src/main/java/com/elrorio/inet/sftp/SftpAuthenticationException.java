package com.elrorio.inet.sftp;

/**
 * Thrown when the SSH server refuses the user of an SFTP connection.
 */
public class SftpAuthenticationException extends SftpException {

    public SftpAuthenticationException(String host, String user) {
        // Message names both user and host; a null for either appears as the text "null" through
        // string concatenation.
        super("Authentication of " + user + " at " + host + " failed");
    }
}
