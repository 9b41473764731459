import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_73 extends Script {

    private boolean eval(final InstallerContext context, final InstallAction action) throws Exception {
        // An unset upgrade flag reads as false, so this runs only when upgrade mode was set
        // explicitly.
        return context.getBooleanVariable("mode.upgrade");
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // Boxes the boolean for the script caller.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
