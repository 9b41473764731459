/*
 * On uninstall, marks the installation directory for deletion at JVM exit, deletes it at once
 * through FileTools, and flips the shared AbstractEvent.flipped flag when
 * SaveConfigurationAction.keepFiles is set.
 */
package com.elrorio.inet.mft.application.install;

import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;

public class DeleteFilesAction extends AbstractUninstallAction {

    public boolean uninstall(UninstallerContext uninstallerContext) throws UserCanceledException {
        // Read before the directory is deleted; it is a static field, so it defaults to false
        // unless something assigns it.
        boolean keepFiles = SaveConfigurationAction.keepFiles;

        File installationDirectory = uninstallerContext.getInstallationDirectory();
        // removed again when the JVM exits, in case it still exists then
        installationDirectory.deleteOnExit();

        FileTools.delete(installationDirectory, true);
        if (keepFiles) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        // Returns true whatever the delete did, so the uninstaller carries on.
        return true;
    }
}
