import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_70 extends Script {

    private Object eval(final InstallerContext context, final InstallAction action) throws Exception {
        // String.valueOf turns a missing variable into "null", which never matches, so no null
        // check is needed; the comparison ignores case.
        return "upgrade".equalsIgnoreCase(String.valueOf(context.getVariable("installationMode")));
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // The Boolean from eval is boxed through PrimitiveWrapper.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
