import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_69 extends Script {

    private boolean eval(final InstallerContext context) throws Exception {
        // Passes the context's update-installation flag through unchanged.
        return context.isUpdateInstallation();
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // The context is the only argument this script reads from args.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0]));
    }
}
