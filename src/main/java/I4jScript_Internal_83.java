import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_83 extends Script {

    private boolean eval(final InstallerContext context) throws Exception {
        // Interactive runs only, for either an upgrade or an uninstall.
        if (!context.isUnattended() && (context.getBooleanVariable("mode.upgrade") || context.getBooleanVariable("mode.uninstall"))) return true;
        return false;
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0]));
    }
}
