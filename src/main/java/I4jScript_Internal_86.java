import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_86 extends Script {

    private boolean eval(final InstallerContext context, final InstallAction action) throws Exception {
        // First, create backup directory
        File backupDir = new File(context.getVariable("backupDir").toString());
        // An existing directory is used as it is, whether it is empty or not.
        if (!backupDir.exists()) {
            // mkdirs also creates missing parent directories; when it fails, the action stops with
            // an error.
            if (!backupDir.mkdirs()) {
                Util.showErrorMessage("Error creating [" + backupDir + "] directory.");
                return false;
            }
        }

        // The status message appears only after the directory exists.
        context.getProgressInterface().setStatusMessage("Backing up...");
        return true;
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
