/*
 * Defines the checks made before creating a directory or renaming a file for an account. A refusal
 * is signalled by throwing PermissionException, and returning normally means allowed. NullProvider
 * is the implementation that never refuses.
 */
package com.elrorio.inet.mft.subsystems.transport.http;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.PermissionException;

public interface OperationPermissionProvider {

    void assertCreateDirectoryAllowed(VirtualFile parent,
                                      Account account) throws PermissionException;

    void assertRenameFileAllowed(VirtualFile oldFile,
                                 VirtualFile newFile,
                                 Account account) throws PermissionException;

    /**
     * Both methods have empty bodies, so no call on this provider ever throws and every operation
     * is permitted.
     */
    public class NullProvider implements OperationPermissionProvider {

        public void assertCreateDirectoryAllowed(VirtualFile parent,
                                                 Account account) throws PermissionException {
        }

        public void assertRenameFileAllowed(VirtualFile oldFile,
                                            VirtualFile newFile,
                                            Account account) throws PermissionException {
        }
    }
}
