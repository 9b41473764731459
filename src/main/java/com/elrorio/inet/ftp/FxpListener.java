package com.elrorio.inet.ftp;

/**
 * Receives the events of server to server (FXP) transfers.
 */
public interface FxpListener {
    void fxpStart(FxpStartEvent event);

    void fxpEnd(FxpEndEvent event);

    /**
     * Called for a failed transfer; the event holds the exception that ended it.
     */
    void fxpFailed(FxpFailedEvent event);
}
