import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_79 extends Script {

    private boolean eval(final InstallerContext context, final InstallerScreen installerscreen) throws Exception {
        // Screen is shown only when upgrade mode is off or unset.
        return !context.getBooleanVariable("mode.upgrade");
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // args[1] is the screen, which the check ignores.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallerScreen)args[1]));
    }
}
