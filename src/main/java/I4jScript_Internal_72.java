import com.install4j.api.ApplicationRegistry;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_72 extends Script {

    private Object eval(final InstallerContext context, final InstallAction action) throws Exception {
        // Registry entries for this installer's application id; the last entry in the array is
        // used.
        final ApplicationRegistry.ApplicationInfo[] applicationInfos = ApplicationRegistry.getApplicationInfoById(context.getApplicationId());
        // When nothing is registered, null is returned, not an empty path.
        if(applicationInfos.length != 0)
            return applicationInfos[applicationInfos.length-1].getInstallationDirectory();
        return null;
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // The returned directory, or null, is passed through PrimitiveWrapper.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
