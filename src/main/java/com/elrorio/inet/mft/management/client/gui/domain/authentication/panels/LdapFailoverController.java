/*
 * Connects an LdapServerDialog to a failover listener so the user can edit the first entry of a
 * server list. attach must be called first: it stores the listener and a copy of the list, fills
 * the dialog, and opens it. On confirmation, an empty host or any other exception shows an error
 * and leaves the dialog open. Otherwise the dialog closes, index 0 is replaced with the entered
 * host and port, and the listener receives the array. Cancelling closes the dialog and calls
 * onConfigurationFailed.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.util.Assert;

/**
 * Controls the dialog that edits the first server of an LDAP failover server list.
 *
 */
public class LdapFailoverController implements LdapServerDialogListener, ErrorNotificationListener {

    private final LdapServerDialog dialog;
    private final ConnectionErrorNotifier errorNotifier;
    private LdapFailoverListener listener;
    /**
     * Index 0 is the server the dialog edits; any later entries are passed back to the listener
     * unchanged.
     */
    private LdapFailoverServerParameters[] serverParameters;

    public LdapFailoverController(LdapServerDialog dialog, ConnectionErrorNotifier errorNotifier) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(errorNotifier);
        this.errorNotifier = errorNotifier;
    }

    public void onDialogConfirmed(LdapServerDialog source) {
        try {
            // Validation runs before close, so a rejected host leaves the dialog open for
            // correction.
            validateHost(source);
            source.close();
            storePrimaryServer(buildServerParameters(source));
            listener.onServersConfigured(this, serverParameters);
        } catch (Exception e) {
            // This catch covers failures from validation, parameter building, and the listener
            // call alike.
            errorNotifier.showErrorAndNotify(this);
        }
    }

    private void storePrimaryServer(LdapFailoverServerParameters primaryParameters) {
        // An empty list becomes a one-slot array; otherwise only index 0 is overwritten, so a list
        // of three servers still has three.
        if (serverParameters.length == 0) {
            serverParameters = new LdapFailoverServerParameters[1];
        }
        serverParameters[0] = primaryParameters;
    }

    private void validateHost(LdapServerDialog source) throws Exception {
        if (source.getHost().length() == 0) {
            // The bare exception only signals rejection to the catch in onDialogConfirmed.
            throw new Exception();
        }
    }

    private LdapFailoverServerParameters buildServerParameters(LdapServerDialog source) {
        return new LdapFailoverServerParameters(source.getHost(), source.getPort());
    }

    public void onDialogCancelled(LdapServerDialog source) {
        source.close();
        listener.onConfigurationFailed(this);
    }

    /**
     * Nothing happens here, so after the error box the dialog stays as it was.
     */
    public void onErrorShown(ConnectionErrorNotifier source) {}

    public void attach(LdapFailoverListener listener, LdapFailoverServerParameters[] serverParameters) {
        Assert.notNull(listener);
        this.listener = listener;
        // clone copies only the array, so the caller's array is not resized or overwritten,
        // although the parameter objects are shared.
        this.serverParameters = serverParameters.clone();
        applyServerToDialog();
        // The dialog is modal, so show blocks until it is disposed; the listener and list must be
        // set before this call.
        dialog.show(this);
    }

    private void applyServerToDialog() {
        if (serverParameters.length == 0) {
            showDefaultServer();
            // When defaultsAllowed is false, the dialog keeps the default host and port.
            if (!AuthenticationServiceAction.defaultsAllowed) {
                return;
            }
        }
        dialog.setHost(serverParameters[0].getHost());
        dialog.setPort(serverParameters[0].getPort());
    }

    private void showDefaultServer() {
        dialog.setHost("");
        dialog.setPort(389);
    }
}
