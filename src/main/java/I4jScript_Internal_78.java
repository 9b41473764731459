import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.util.Collection;

public class I4jScript_Internal_78 extends Script {

    private boolean eval(final InstallerContext context, final InstallAction action) throws Exception {
        // The raw collection is cast twice to give the loop a typed view.
        for (InstallationComponentSetup component : (Collection<InstallationComponentSetup>) (Collection) context.getInstallationComponents()) {
            // Only selected components set a flag. Flags are only ever set to true here, never
            // cleared, so values from an earlier run stay in place.
            if(component.isSelected()) {
                if ("serverComponent.id".equals(component.getId()))
                    context.setVariable("server.installed", Boolean.TRUE);
                else if ("managerComponent.id".equals(component.getId()))
                    context.setVariable("manager.installed", Boolean.TRUE);
            }
        }
        // Always true, so this action never stops the installer.
        return true;
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
