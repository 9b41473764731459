/*
 * Implements AccessPolicy with checks that return without throwing, so every file access and
 * rename is permitted.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.PermissionException;

public class NoOpAccessPolicy implements AccessPolicy {

    public void checkAccess(VirtualFile file, Account account) throws PermissionException {
        // NOOP
    }

    public void checkRename(VirtualFile src, VirtualFile dest, Account account) throws PermissionException {
        // NOOP
    }
}
