import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import javax.swing.JCheckBox;

public class I4jScript_Internal_102 extends Script {

    private void eval(final InstallerContext context, final FormComponent formComponent, final FormEnvironment formEnvironment, final JCheckBox jCheck) throws Exception {
        // An unset variable reads as false, so the box stays cleared and hidden unless the manager
        // component was chosen.
        boolean managerInstalled = context.getBooleanVariable("manager.installed");
        // Selection and visibility follow the same flag, so a hidden box is never left checked.
        jCheck.setSelected(managerInstalled);
        jCheck.setVisible(managerInstalled);
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        // args[3] is the checkbox being set up; the script returns null because it produces no
        // value.
        eval((InstallerContext)args[0], (FormComponent)args[1], (FormEnvironment)args[2], (JCheckBox)args[3]);
        return null;
    }
}
