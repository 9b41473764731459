package com.elrorio.inet.ftp;

/**
 * The client side of an FTP control connection, as a request sees it: send a command, read its reply.
 */
public interface ClientProtocolInterpreter {
    /**
     * Sends one command line to the server.
     */
    void sendCommand(String command) throws FtpException;

    /**
     * Reads the server's next reply, all its lines.
     */
    String receiveReply() throws FtpException;
}
