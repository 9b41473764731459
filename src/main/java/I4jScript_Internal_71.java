import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_71 extends Script {

    private Object eval(final InstallerContext context, final InstallAction action) throws Exception {
        // True only for a fresh install, not an upgrade, where uninstalling the previous version
        // was requested; unset flags read as false.
        if (!context.getBooleanVariable("mode.upgrade") && context.getBooleanVariable("uninstallPrevious")) return true;
        return false;
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // Unpacks the context and action, then boxes the result.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
