import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

import javax.swing.JOptionPane;

public class I4jScript_Internal_77 extends Script {

    /**
     * Returns false to keep the user on the screen; any exception, including an unset backupDir,
     * becomes a generic error.
     */
    private boolean eval(final InstallerContext context, final InstallerScreen screen, final FormEnvironment formEnvironment) throws Exception {
        try {
            File backupDir = new File(context.getVariable("backupDir").toString());
            File installDir = context.getInstallationDirectory();
            // Adding the separator stops a sibling such as "/opt/app2" from counting as inside
            // "/opt/app". The install directory itself is rejected as well.
            if (backupDir.equals(installDir) || backupDir.getAbsolutePath().startsWith(installDir.getAbsolutePath() + File.separator)) {
                Util.showErrorMessage("Cannot use installation directory for backup.");
                return false;
            }

            // An existing plain file can't serve as the backup directory.
            if (backupDir.isFile()) {
                Util.showErrorMessage("File [" + backupDir + "] already exists.");
                return false;
            }

            // listFiles returns null for a missing path, so a directory that does not exist yet
            // passes.
            File[] files = backupDir.listFiles();
            if (files != null && files.length > 0) {
                // Any answer other than yes, including closing the dialog, keeps the user on the
                // screen.
                int resp = JOptionPane.showConfirmDialog(null, "[" + backupDir + "] directory is not empty.\nDelete entries?", "Backup Directory Not Empty", JOptionPane.YES_NO_OPTION);
                if (resp == JOptionPane.YES_OPTION) {
                    // This flag is read later to decide whether the directory is cleared before
                    // backup.
                    context.setVariable("cleanupBackupDir", Boolean.TRUE);
                } else {
                    Util.showErrorMessage("Cannot backup data into non-empty directory.");
                    return false;
                }
            }
        } catch (Exception e) {
            Util.showErrorMessage("Select correct backup directory.");
            return false;
        }
        return true;
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallerScreen)args[1], (FormEnvironment)args[2]));
    }
}
