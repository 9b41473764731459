/*
 * ConnectionListener whose callbacks do nothing, so onConnect never throws FileSystemException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.net.Connection;

public class NoOpConnectionListener implements ConnectionListener {

	public void onConnect(Connection getConnection) throws FileSystemException {
	}

	public void onDisconnect(Connection getConnection) {
	}
}
