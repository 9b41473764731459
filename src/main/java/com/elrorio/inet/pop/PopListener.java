package com.elrorio.inet.pop;

import java.util.EventListener;

/**
 * Told of the exchange of a {@link Pop} client with its server.
 */
public interface PopListener extends EventListener {

    void commandSent(PopCommandEvent e);

    void connected(PopConnectedEvent e);

    void disconnected(PopDisconnectedEvent e);

    void messageRetrieved(PopMessageEvent e);

    void progress(PopMessageProgressEvent e);

    void responseReceived(PopResponseEvent e);
}
