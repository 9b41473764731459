import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_87 extends Script {

    private boolean eval(final InstallerContext context, final InstallAction action) throws Exception {
        // Set by the backup-directory screen when the user agreed to delete the existing entries.
        return context.getBooleanVariable("cleanupBackupDir");
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
