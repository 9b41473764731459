package com.elrorio.inet.smtp2;

import java.util.EventListener;

/**
 * Told of the exchange of an {@link SmtpClient} with its server.
 */
public interface SmtpListener extends EventListener {

    void commandSent(CommandSentEvent e);

    /**
     * Implementers must supply all four methods, one per stage of the exchange with the server.
     */
    void connected(ConnectEvent e);

    void disconnected(DisconnectEvent e);

    void responseReceived(ResponseReceivedEvent e);
}
