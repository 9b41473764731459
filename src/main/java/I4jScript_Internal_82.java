import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JSpinner;

public class I4jScript_Internal_82 extends Script {

    private void eval(final InstallerContext context, final FormComponent formComponent, final FormEnvironment formEnvironment, final JSpinner spinner) throws Exception {
        // The "0" pattern shows whole numbers only.
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spinner, "0");
        // The size is captured before the editor is swapped, so the new editor keeps the spinner's
        // original width and height.
        Dimension dim = spinner.getPreferredSize();
        spinner.setEditor(editor);
        spinner.setPreferredSize(dim);
        // The same size is set as the minimum, so the layout can't shrink the spinner.
        spinner.setMinimumSize(dim);
        spinner.setFont(new Font("Arial", Font.PLAIN, 11));
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        eval((InstallerContext)args[0], (FormComponent)args[1], (FormEnvironment)args[2], (JSpinner)args[3]);
        return null;
    }
}
