package com.elrorio.inet.sftp;

/**
 * Thrown when the server answers an SFTP request with an unexpected or failing response.
 */
public class RequestException extends SftpException {

    private final SftpPacket request;

    private final SftpPacket response;

    /**
     * Keeps the packet that was sent and the packet that came back, so a caller can inspect both.
     */
    public RequestException(String message, SftpPacket request, SftpPacket response) {
        super(message);
        this.request = request;
        this.response = response;
    }

    public SftpPacket getRequest() {
        return request;
    }

    public SftpPacket getResponse() {
        return response;
    }
}
