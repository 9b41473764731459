package com.elrorio.inet.imap;

import java.util.EventListener;

/**
 * Told of the exchange of a {@link Imap} client with its server.
 */
public interface ImapListener extends EventListener {

    void commandSent(ImapCommandEvent e);

    void connected(ImapConnectedEvent e);

    void disconnected(ImapDisconnectedEvent e);

    void messageRetrieved(ImapMessageEvent e);

    /**
     * Reports bytes read against total bytes while one message is being retrieved.
     */
    void progress(ImapMessageProgressEvent e);

    void responseReceived(ImapResponseEvent e);
}
