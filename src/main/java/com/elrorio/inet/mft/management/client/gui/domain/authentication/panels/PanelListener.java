/*
 * Callback pair told when a credentials dialog opens and closes.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

public interface PanelListener {

    public void panelOpened(CredentialsDialog dialog);

    public void panelClosed(CredentialsDialog dialog);

}
