package com.elrorio.inet;

import java.util.EventListener;

/**
 * Told of the progress of the requests of an {@link HttpClient}.
 * @see EmptyEventListener
 */
public interface ConnectionListener extends EventListener {

    void onStatus(MessageEvent e);

    void onData(NameEvent e);

    void onError(ConnectionEvent e);
}
