import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_80 extends Script {

    private boolean eval(final InstallerContext context, final InstallerScreen screen, final FormEnvironment formEnvironment) throws Exception {
        // Fields are checked in order, and only the first problem is reported.
        String serverHost = (String) context.getVariable("server.host");
        if (serverHost == null || serverHost.length() == 0) {
            Util.showErrorMessage("Please select management host.");
            return false;
        }

        String serverUsername = (String) context.getVariable("server.username");
        if (serverUsername == null || serverUsername.length() == 0) {
            Util.showErrorMessage("Please specify administrator username.");
            return false;
        }

        // The password is known to be non-null past this point, so the equals call below can't
        // throw.
        String serverPassword = (String) context.getVariable("server.password");
        if (serverPassword == null || serverPassword.length() == 0) {
            Util.showErrorMessage("Please specify administrator password.");
            return false;
        }

        String serverConfirmPassword = (String) context.getVariable("server.password.confirm");
        // A missing confirmation value compares as unequal.
        if (!serverPassword.equals(serverConfirmPassword)) {
            Util.showErrorMessage("Passwords are not equal.\nPlease enter same passwords.");
            return false;
        }

        // Reached only when every field is filled and both passwords match.
        return true;
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallerScreen)args[1], (FormEnvironment)args[2]));
    }
}
