import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_101 extends Script {

    private boolean eval(final InstallerContext context, final InstallAction action) throws Exception {
        // Only runs in interactive mode; an unattended run always yields false, even when the
        // manager has started.
        if (context.getBooleanVariable("manager.started") && !context.isUnattended()) return true;
        else return false;
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // Casts the context and action out of args before boxing the boolean result.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
