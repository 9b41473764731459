import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_90 extends Script {

    private boolean eval(final InstallerContext context, final InstallAction action) throws Exception {
        // Interactive upgrades only.
        if (context.getBooleanVariable("mode.upgrade") && !context.isUnattended()) return true;
        else return false;
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // Boxes the boolean for the caller.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
