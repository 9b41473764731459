import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_91 extends Script {

    private boolean eval(final InstallerContext context, final InstallAction action) throws Exception {
        // True unless the program group was disabled; an unset variable counts as enabled.
        return !context.getBooleanVariable("sys.programGroupDisabled");
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // Unpacks the context and action, then boxes the result.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
