/*
 * Contract for changing a login's password or public key within a session context; both methods
 * declare the same four checked exception types.
 */
package com.elrorio.inet.vfs;

import java.security.PublicKey;

public interface CredentialsUpdater {

	void setPassword(SessionContext getContext, String getLogin, String getPassword) throws VirtualFileAccessException, VirtualFileStateException, VirtualFileNotFoundException, VirtualFileException;

	void setPublicKey(SessionContext getContext, String getLogin, PublicKey getPublicKey) throws VirtualFileAccessException, VirtualFileStateException, VirtualFileNotFoundException, VirtualFileException;
}
