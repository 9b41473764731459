/*
 * Callbacks run when a TriggerDialog is opened and when it is closed.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public interface TriggerPanelListener {

    void onOpened(TriggerDialog dialog);

    void onClosed(TriggerDialog dialog);

}
