package com.elrorio.inet.ftp;

/**
 * Runs requests over the control connection of an <code>FtpBaseImplementation</code>.
 */
public class FtpProtocolInterpreter implements ClientProtocolInterpreter {
    private final FtpBaseImplementation implementation;

    public FtpProtocolInterpreter(FtpBaseImplementation implementation) {
        this.implementation = implementation;
    }

    public void sendCommand(String command) throws FtpException {
        implementation.sendCommand(command);
    }

    /**
     * The read must come first: getResponse returns the reply that readResponse stored on the
     * shared implementation.
     */
    public String receiveReply() throws FtpException {
        implementation.readResponse();
        return implementation.getResponse();
    }
}
