package com.elrorio.inet.ftp;

/**
 * Fired when a reply is read from the server.
 */
public class FtpResponseEvent extends FtpEvent {
    /**
     * Reply text exactly as passed by the source.
     */
    private final String response;

    public FtpResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public void accept(FtpListener listener) {
        if (listener != null) {
            listener.responseReceived(this);
        }
    }
}
