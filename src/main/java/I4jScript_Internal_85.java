import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_85 extends Script {

    private boolean eval(final InstallerContext context) throws Exception {
        // Same upgrade check, with the context as the only argument.
        return context.getBooleanVariable("mode.upgrade");
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0]));
    }
}
