package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

/**
 * Notification of an error listener.
 */

public interface ErrorNotificationListener {
    /**
     * Called after error has been notified.
     *
     * @param source the entity that notified of the error
     */
    void onErrorShown(ConnectionErrorNotifier source);

}
