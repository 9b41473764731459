import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_75 extends Script {

    private boolean eval(final InstallerContext context, final InstallerScreen installerscreen) throws Exception {
        // Screen condition for non-upgrade runs; an unset flag counts as a fresh install.
        return !context.getBooleanVariable("mode.upgrade");
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // args[1] is the screen, which the check ignores.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallerScreen)args[1]));
    }
}
