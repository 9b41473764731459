/*
 * Swing action that edits the action context in the selected row of an action table through an
 * EditActionController taken from the Registry. setProperties supplies the sorted property names
 * and the resources passed to the controller; if it was never called, both fields are still null
 * when passed. The action registers itself as the controller's listener. onCompleted writes the
 * edited context back into the table model, while onCancelled leaves the table as it is.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.triggers.gui.EditActionController;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;

 final class EditTriggerAction extends ContextAction implements EditActionController.Listener {

    private static final String actionName = xorToString(toMaskedChars(""));
    private static final String actionDescription = xorToString(toMaskedChars(""));
    /**
     * The Registry entry under this key is cast to EditActionController and used at once in
     * actionPerformed.
     */
    private static final String registryKey = xorToString(toMaskedChars(""));

    private final String triggerName;
    private final JTable table;

    /**
     * Set only by setProperties and null until it is called.
     */
    private List<String> names;
    private Resources resources;

    public EditTriggerAction(EventContext context, String triggerName, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(triggerName);
        this.triggerName = triggerName;
        Assert.notNull(table);
        this.table = table;
    }

    public void setProperties(List<ObjectProperty> properties, Resources resources) {
        // Each property's name is copied into a new list, which is then sorted in natural String
        // order, so names c, a, b become [a, b, c].
        names = Algorithms.copy(
            TransformIterator.iterator(
                properties,
                new ObjectProperty.NameExtractor()
            )
        );
        Collections.sort(names);
        this.resources = resources;
    }

    public void actionPerformed(ActionEvent event) {
        int selectedRow = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, and then the controller is not
        // started.
        if (selectedRow == -1) {
            return;
        }
        ActionTableModel model = (ActionTableModel) table.getModel();
        ActionContext actionContext = model.getContext(selectedRow);
        EditActionController controller = (EditActionController) Registry.get(registryKey);
        controller.start(this, triggerName, actionContext, names, resources);
    }

    public void onCompleted(EditActionController controller, ActionContext context) {
        // The row is read again on completion rather than remembered from actionPerformed, so the
        // context lands in whichever row is selected when the controller reports back.
        int selectedRow = table.getSelectedRow();
        ActionTableModel model = (ActionTableModel) table.getModel();
        model.setContext(selectedRow, context);
    }

    /**
     * Cancel leaves the table model unchanged.
     */
    public void onCancelled(EditActionController controller) {
    }

	/**
	 * Only a one-character input is XORed, with 0x2e; other inputs are returned unchanged.
	 */
	private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // Decodes a string masked with a repeating five-key XOR.
	private static String xorToString(char[] encoded) {
        int keyLen = 5;
        int encodedLen = encoded.length;
        for (int i = 0; i < encodedLen; i++) {
            switch (i % keyLen) {
                case 0:
                    encoded[i] = (char) (encoded[i] ^ 0x54);
                    break;
                case 1:
                    encoded[i] = (char) (encoded[i] ^ 0x6c);
                    break;
                case 2:
                    encoded[i] = (char) (encoded[i] ^ 0x26);
                    break;
                case 3:
                    encoded[i] = (char) (encoded[i] ^ 0x79);
                    break;
                default:
                    encoded[i] = (char) (encoded[i] ^ 0x2e);
                    break;
            }
        }
        return new String(encoded).intern();
	}
}
