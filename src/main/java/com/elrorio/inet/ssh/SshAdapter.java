package com.elrorio.inet.ssh;

/**
 * An {@link SshListener} that does nothing; override the methods wanted.
 */
public abstract class SshAdapter implements SshListener {

    public void connected(SshConnectedEvent event) {
    }

    public void disconnected(SshDisconnectedEvent event) {
    }

    /**
     * Data events arrive on the shell reader thread, not the thread that called connect.
     */
    public void dataReceived(SshDataReceivedEvent event) {
    }
}
