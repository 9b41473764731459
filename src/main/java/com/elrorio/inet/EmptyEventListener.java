package com.elrorio.inet;

/**
 * EmptyEventListener is an empty implementation of ConnectionListener, so subclasses only
 * override the methods they need.
 */
public class EmptyEventListener implements ConnectionListener {

    public void onStatus(MessageEvent e) {
    }

    public void onData(NameEvent e) {
    }

    public void onError(ConnectionEvent e) {
    }

}
