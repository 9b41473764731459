import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_74 extends Script {

    private boolean eval(final InstallerContext context, final FormEnvironment formEnvironment) throws Exception {
        // Same update-installation check as the other condition, here for a form.
        return context.isUpdateInstallation();
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // args[1] is the form environment, which the check ignores.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (FormEnvironment)args[1]));
    }
}
