/*
 * Defines the permission checks a transport consults before a file access or a rename; each method
 * refuses by throwing PermissionException.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.PermissionException;

public interface AccessPolicy {

    public void checkAccess(VirtualFile file, Account account) throws PermissionException;

    public void checkRename(VirtualFile src, VirtualFile dest, Account account) throws PermissionException;

}
