import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_100 extends Script {

    private boolean eval(final InstallerContext context, final InstallAction action) throws Exception {
        // True only when both variables are set; getBooleanVariable reads an unset variable as
        // false, so a skipped server or manager step keeps this false.
        if (context.getBooleanVariable("server.installed") && context.getBooleanVariable("manager.started")) return true;
        else return false;
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // args[0] is the installer context and args[1] the action; the primitive result is boxed
        // for the caller.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
