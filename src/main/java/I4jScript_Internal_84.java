import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_84 extends Script {

    private boolean eval(final InstallerContext context, final InstallAction action) throws Exception {
        // A non-null value means an earlier installation was detected, whatever its contents.
        final Object prevInstallationDir = context.getVariable("sys.previousInstallationDir");
        if (prevInstallationDir != null) return true;
        return false;
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
