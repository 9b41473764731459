/*
 * Receives the outcome from ConnectController2. On connect it gets the connection set, the chosen
 * connection, the host and the password; on cancel it gets only the controller.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

import java.util.Set;

public interface ConnectListener {

    void onConnect(ConnectController2 controller, Set<ManagerConnection> connections, ManagerConnection selectedConnection, String host, String password);

    void onCancel(ConnectController2 controller);
}
