import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_88 extends Script {

    private boolean eval(final InstallerContext context, final InstallAction action, final File file) throws Exception {
        // Files ending in ".lck" are left out, and every other file is accepted.
        return !file.getName().endsWith(".lck");
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1], (File)args[2]));
    }
}
