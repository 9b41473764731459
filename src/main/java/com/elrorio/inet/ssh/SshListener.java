package com.elrorio.inet.ssh;

import java.util.EventListener;

/**
 * Told of the events of an {@link Ssh} shell session.
 */
public interface SshListener extends EventListener {

    void connected(SshConnectedEvent event);

    void disconnected(SshDisconnectedEvent event);

    /**
     * Called for each chunk of received text; SshTask matches its prompts here.
     */
    void dataReceived(SshDataReceivedEvent event);
}
