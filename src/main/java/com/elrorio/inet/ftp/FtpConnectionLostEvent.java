package com.elrorio.inet.ftp;

/**
 * Fired when the control connection to a host is lost.
 */
public class FtpConnectionLostEvent extends FtpEvent {
    private final String hostname;

    public FtpConnectionLostEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * A null listener is skipped, so firing this event to a list holding null entries does not
     * throw.
     */
    @Override
    public void accept(FtpListener listener) {
        if (listener != null) {
            listener.connectionLost(this);
        }
    }
}
