import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.JComboBox;

public class I4jScript_Internal_81 extends Script {

    private void eval(final InstallerContext context, final FormComponent formComponent, final FormEnvironment formEnvironment, final JComboBox combo) throws Exception {
        try {
            // Fills the combo with this machine's IPv4 addresses.
            final String[] addrs = NetworkInterfaceInfo.getSystemInet4Addresses();
            // Addresses are appended after any items the combo already holds.
            for (String addr : addrs) combo.addItem(addr);
        } catch (Exception e) {
            // Ignore errors
        }
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        eval((InstallerContext)args[0], (FormComponent)args[1], (FormEnvironment)args[2], (JComboBox)args[3]);
        return null;
    }
}
