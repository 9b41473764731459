/*
 * Connects the connect dialog to its caller. show stores the caller's listener and connection set,
 * fills and configures the dialog, then opens it; the dialog calls back onSettings, onConnect or
 * onCancel. Connect and cancel both close the dialog before reporting to the caller's
 * ConnectListener. Settings opens the new-connection controller with the same set; a connection
 * added there is put into that set and the combo is refilled. show must run before any callback,
 * because listener and connections are only assigned there.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.ConnectionListener2;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.NewConnectionController;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.Set;

public class ConnectController2 implements ConnectDialogListener, ConnectionListener2 {
   
	private final ConnectDialog dialog;
    private final NewConnectionController connectionSettings;
    private ConnectListener listener;
    /**
     * Holds the caller's own set rather than a copy, so a connection added through the settings
     * dialog also appears in the set the caller passed in.
     */
    private Set<ManagerConnection> connections;

    public static ConnectController2 create(Component parent) {
        return new ConnectController2(new ConnectDialog(parent), NewConnectionController.create(parent));
    }

    public ConnectController2(ConnectDialog dialog, NewConnectionController connectionSettings) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(connectionSettings);
        this.connectionSettings = connectionSettings;
    }

    public void show(ConnectListener listener, Set<ManagerConnection> connections, boolean credentialsVisible) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(connections);
        this.connections = connections;
        this.dialog.setConnections(this.connections);
        this.dialog.setCredentialsVisible(credentialsVisible);
        this.dialog.show(this);
    }

    public void onSettings(ConnectDialog connectDialog) {
        connectionSettings.open(this, connections);
    }

    public void onConnect(ConnectDialog connectDialog) {
        // The dialog is closed first and then read, so the selection, host and password handed to
        // the listener are the values the user left in the dialog.
        dialog.close();
        listener.onConnect(this, connections, dialog.getSelectedConnection(), this.dialog.getHost(), this.dialog.getPassword());
    }

    public void onCancel(ConnectDialog connectDialog) {
        dialog.close();
        listener.onCancel(this);
    }

    public void onConnectionAdded(NewConnectionController newConnectionController, ManagerConnection connection) {
        connections.add(connection);
        dialog.setConnections(connections);
    }

    public void onConnectionsChanged(NewConnectionController newConnectionController) {
    }
}
